/*
 * A JUnit test on NorrovanAutoTestFrame that first prints how an empty StringBuffer trims and
 * compares, then prints the names of started apps that match a regex.
 */
package com.norrovan.testcase;

import com.norrovan.pub.DbCommon;
import com.norrovan.pub.ShellCommon;
import com.norrovan.tools.NorrovanAutoTestFrame;
import com.norrovan.tools.ShellOperCommon;
import org.junit.Test;

import java.sql.ResultSet;

public class TestDemo extends NorrovanAutoTestFrame {
	public static ShellCommon shellCommon = null;
	public static ShellOperCommon shellOperCommon = null;


	public int getStateFromTableApps(String sqlWhere)throws Exception{
		int state = 0;
		// The caller's text is appended straight after name, so it must begin with an SQL
		// operator. Only rows whose state is STARTED are selected.
		String sql="select name from apps where state ='STARTED' and name "+sqlWhere;
		System.out.println(sql);
    	// Opens a new DbCommon on each call, using the dburlForx3interface property from
    	// clientPro.
    	DbCommon dbCommonForx3interface = newDbCommon(clientPro.getProperty("dburlForx3interface"),"x3interface","DB_PASSWORD");
    	ResultSet rs = dbCommonForx3interface.queryRecord(sql);
    	while(rs.next()){
    		System.out.println(rs.getString(1));
    	}
		return state;
	}
	

	@Test
	public void TestDemo() throws Exception{

		StringBuffer s=new StringBuffer();
		
		System.out.println(s.toString().trim());
		System.out.println(s.length());	
		// An empty buffer trims to an empty string, so only this branch prints.
		if(s.toString().trim().equals("")){
		System.out.println("s is null");
		}
		if(!s.toString().trim().equals("")){
		System.out.println("s is not null");
		}
		
		// ~* is a case-insensitive regex match. The unanchored pattern finds five runs of digits,
		// commas or letters joined by four hyphens, such as a1-b2-c3-d4-e5; the runs may be empty,
		// so four hyphens in a row also match.
		String sqlWhere = "~* '[0-9,a-z]*-[0-9,a-z]*-[0-9,a-z]*-[0-9,a-z]*-[0-9,a-z]*'";
		getStateFromTableApps(sqlWhere);

	}

}
