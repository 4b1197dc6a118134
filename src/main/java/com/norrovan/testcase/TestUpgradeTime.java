/*
 * Sends one upgrade submitSpec request listing app names read from a local text file. The
 * constructor loads connection settings from conf/client.properties into static fields and builds
 * the HTTP, shell and database helpers. It then appends one Config per accepted line of
 * conf/config.txt to the shared static list. main depends on that order, since submitSpec uses the
 * static httpCommon and main reads the static xpushIp and configs.
 */
package com.norrovan.testcase;

import com.norrovan.pub.DbCommon;
import com.norrovan.pub.HttpCommon;
import com.norrovan.pub.ShellCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;
import com.norrovan.tools.NorrovanAutoTestFrame;
import com.norrovan.utils.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * upgrade/submitSpec时间测试
 *
 */
public class TestUpgradeTime extends NorrovanAutoTestFrame{

	private DbCommon dbCommonForx3interface = null;
	private static ShellCommon shellCommon    = null;
	private static HttpCommon   httpCommon    = null;

	/**
	 * The list is static and only appended to, so each construction adds the file's entries again.
	 */
	private static ArrayList<Object> configs = new ArrayList<Object>();

	private static String urlForx3interface;
	private static String dbUsername;
	private static String dbPassword;
	private static String gerName;
	private static String xpushIp = null;
	/**
	 * main uses this port to build the submitSpec URL.
	 */
	private static final String xpushDefaultListenPort = "9090";

	private Statement statForX3interface;

	private static final String clientPath = "conf/client.properties";
	private static final String configPath = "conf/config.txt";

	public  ArrayList<Object> getConfigs() {
		return configs;
	}

	/**
	 * An instance method replaces the shared static list, which affects every instance and main.
	 */
	public  void setConfigs(ArrayList<Object> configs) {
		TestUpgradeTime.configs = configs;
	}

	public Statement getStatForX3interface() {
		return statForX3interface;
	}

	public void setStatForX3interface(Statement statForX3interface) {
		this.statForX3interface = statForX3interface;
	}

	/**
	 * 初始化配置
	 * @param config
	 */
	private void initConfig(String config) throws Exception{
		Properties pro = new Properties();
		// A missing or unreadable file is caught and printed below, leaving the static fields and
		// helpers null while construction continues.
		try (FileReader reader = new FileReader(new File(config))) {
			pro.load(reader);
			urlForx3interface = pro.getProperty("dburlForx3interface");
			dbUsername = pro.getProperty("dbUsername");
			dbPassword = pro.getProperty("dbPassword");
			xpushIp = pro.getProperty("xpushIp");

			// The helpers are built only after all four properties are read; a missing key comes
			// back null from getProperty and is passed on as null.
			dbCommonForx3interface = super.newDbCommon(urlForx3interface, dbUsername, dbPassword);
			shellCommon = NorrovanAutoTestFrame.newShellCommon(xpushIp);
			httpCommon = super.newHttpCommon();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void readConfig(String fileName) throws IOException{

		try (BufferedReader br = new BufferedReader(new FileReader(new File(fileName)))) {
			String line = br.readLine();
			while(line!=null){
				// A '#' anywhere drops the whole line. Splitting on single spaces turns "u p a d"
				// into four fields, while an empty line yields one field and is skipped.
				// Consecutive spaces produce empty fields that shift the columns.
				if(line.contains("#") || line.split(" ").length < 4){//滤过注释行、空行和不足四项的行
					line = br.readLine();
					continue;
				}
				// Any fields beyond the fourth are ignored.
				String lines[] = line.split(" ");
				Config configObject = new Config();
				configObject.setUserName(lines[0]);
				configObject.setPassWord(lines[1]);
				configObject.setAppName(lines[2]);
				configObject.setDbName(lines[3]);
				configs.add(configObject);
				line = br.readLine();
			}
		}
	}


	public TestUpgradeTime() throws Exception {

		// Properties load before the app list, and main needs both to be done.
		initConfig(clientPath);
		readConfig(configPath); //没有配置就不提交
	}

	/**
	 * 发送submitSpec请求
	 */
	public static void submitSpec(ArrayList<String> dn,String gerName,String ip,String port) throws Exception {

		// Names are joined with commas and no trailing comma: [a, b, c] becomes "a,b,c", and an
		// empty list gives an empty dn.
		StringBuffer dns = new StringBuffer();
		for(int i=0;i<dn.size();i++){
			dns.append(dn.get(i));
			if(i<dn.size()-1)
				dns.append(",");
		}

		HashMap<String, String> header = new HashMap<String,String>();
	    header.put("Authorization", "Basic dGluYTp0aW5h");
	    HashMap<String, String> getParams = new HashMap<String, String>();
	    getParams.put("dn", dns.toString());
	    getParams.put("gerName",gerName);
	    try {
			HttpResponse response = httpCommon.doHttp("http://"+ip+":"+port+"/upgrade/submitSpec",HttpMethodEnum.GET,header,getParams,null,false);
			// Non-200 responses print nothing, and an IOException is printed and swallowed, so the
			// caller sees no failure.
			if(response.getStatusCode()==200){
				System.out.println("upgrade submitSpec ["+dn+"::::"+gerName+"] response:"+response.getString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) throws Exception{

		// The instance is discarded; it is created only for the static fields its constructor
		// fills.
		new TestUpgradeTime();
		gerName = "geronimo_v2016-01-26";
		ArrayList<String> dns = new ArrayList<String>();
		for(int i =0 ;i<configs.size();i++)
		{
			// The cast is needed because configs is declared as a list of Object.
			Config configObject = (Config) configs.get(i);
		    dns.add(configObject.getAppName());
		}
	    submitSpec(dns,gerName,xpushIp,xpushDefaultListenPort);
	}
}
