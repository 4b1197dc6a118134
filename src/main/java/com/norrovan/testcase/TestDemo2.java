/*
 * Prints an empty line and length 0 for an empty StringBuffer, then only "s is null", because the
 * trimmed text equals the empty string.
 */
package com.norrovan.testcase;

import org.junit.Test;

public class TestDemo2 {
	
	@Test
	public void TestDemo() throws Exception{

		StringBuffer s=new StringBuffer();
		System.out.println(s.toString().trim());
		System.out.println(s.length());	
		if(s.toString().trim().equals("")){
		System.out.println("s is null");
		}
		if(!s.toString().trim().equals("")){
		System.out.println("s is not null");
		}

	}

}
