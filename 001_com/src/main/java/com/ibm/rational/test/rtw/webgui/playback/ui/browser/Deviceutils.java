/*
 * Finds test targets by running platform command-line tools and parsing their text output, and
 * turns device-cloud responses into maps of MobileCloudDevice. The Android listers find the SDK
 * root through getAndroidSdkhomePath. That method caches the first non-blank value from the
 * preference (with its registry or filesystem default) or from ANDROID_HOME. The iOS listers run
 * xcrun and system_profiler from the PATH. Each lister starts a process, reads stdout line by
 * line, releases the process in a finally block and returns what it collected; any exception is
 * swallowed, so callers get a partial or empty list. Each cloud parser keys its map by a device
 * identifier, in response order.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

import com.ibm.rational.test.lt.recorder.core.util.Win32Utils;
import com.ibm.rational.test.lt.recorder.core.util.WindowsRegistry;
import com.ibm.rational.test.rtw.webgui.playback.ui.MobileCloudDevice;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Deviceutils {
	public static String ANDROID_SDK_INSTALL_DIR_PROPERTY = "android.sdk.install.dir";
		
	/**
	 * Cached SDK root; it stays null until a non-blank path is found, so lookups repeat until then
	 * and do not change afterwards.
	 */
	private static String ANDROIDHOMEPATH = null;
	
    private static final String SECURITYTOKEN="generateSecurityToken";
    private static final String MOBILECLOUDDEVICE="getdeviceList";
	
	public static ArrayList<String> getAndroidEmulatorsList() {
		ArrayList<String> emulatorsList = new ArrayList<String>();
		
		String androidHomePath = getAndroidSdkhomePath();
		try {
			// A blank SDK root returns the empty list without starting any process.
			if (androidHomePath == null || androidHomePath.trim().equals("")) {
				return emulatorsList;
			}
			// Builds <sdk>/tools/bin/avdmanager, adding the .bat suffix on win32.
			String avdmanagerPath = androidHomePath + File.separator + "tools" + File.separator + "bin" + File.separator;
			String avdmgr = "avdmanager";
			
			String curr = Platform.getOS();			
			
			if (Platform.OS_WIN32.equals(curr)) {
				avdmgr = "avdmanager.bat";//$NON-NLS-1$
			}
			
			avdmanagerPath = avdmanagerPath + avdmgr;
			List<String> command = new ArrayList<String>();
			command.add(avdmanagerPath);
			command.add("list");
			command.add("avd");
			ProcessBuilder pb = new ProcessBuilder(command);
			
			Process process = pb.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
				// Each line containing Name: contributes the trimmed text between its first and
				// second colon, e.g. "    Name: Pixel_3" gives "Pixel_3".
				if (line.contains("Name:")) {
					emulatorsList.add(line.split(":")[1].trim());
					System.out.println(line.split(":")[1].trim());
				}
			}
			return emulatorsList;
			} finally {
				releaseProcess(process);
			}
		} catch (Exception e) {

		}
		return emulatorsList;
		
	}
	
	public static ArrayList<String> getConnectedAndroidRealDevicesList() {
		ArrayList<String> emulatorsList = new ArrayList<String>();
		// adb devices prints serial, tab, state; only lines with the tab-separated state device
		// are taken, so other states are skipped.
		String deviceTokens="\tdevice";

		String androidHomePath = getAndroidSdkhomePath();
		try {
			if (androidHomePath == null || androidHomePath.trim().equals("")) {
				return emulatorsList;
			}
			String adbPath = androidHomePath + File.separator + "platform-tools" + File.separator + "adb";

			List<String> command = new ArrayList<String>();
			command.add(adbPath);
			command.add("devices");
			ProcessBuilder pb = new ProcessBuilder(command);
			
			Process process = pb.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
				if (line.contains(deviceTokens)) {
					String deviceName = line.split("\t")[0].trim();
					// Serials beginning with emulator are left out, so only physical devices
					// remain.
					if(deviceName == null || deviceName.equals("") || deviceName.startsWith("emulator")){
						continue;
					}else {
						emulatorsList.add(deviceName);
						System.out.println(deviceName);
					}
					
				}
			}
			return emulatorsList;
			} finally {
				releaseProcess(process);
			}
		} catch (Exception e) {

		}
		return emulatorsList;
		
	}
	 
    public static String getAndroidSdkInstallDirPreference() {
    	// The default passed here is recomputed on every call, including its registry or
    	// filesystem check.
    	return Platform.getPreferencesService().getString("com.ibm.rational.test.lt.models.behavior.moeb",ANDROID_SDK_INSTALL_DIR_PROPERTY, getAndroidSdkInstallDirDefault(), null); //$NON-NLS-1$
    }
    
   public static String getAndroidSdkhomePath() {
    	
    	if(ANDROIDHOMEPATH == null ) {
    		String androidHomePath=getAndroidSdkInstallDirPreference();
    		// Only when the preference and its default are both blank is ANDROID_HOME consulted.
    		if(androidHomePath == null || androidHomePath.trim().equals("")) {
    			//check for env variable in OS
    			androidHomePath = System.getenv("ANDROID_HOME");
    			
    		}
    		
    		if(androidHomePath != null && !androidHomePath.trim().equals("")) {
    			ANDROIDHOMEPATH = androidHomePath;
    		}
    	}
    			
    	return ANDROIDHOMEPATH;
    }
    
    public static String getAndroidSdkInstallDirDefault() {
  	 String defaultValue;
   	// A '/' separator selects the Unix branch, which uses /opt/android-sdks only if that directory
   	// exists.
   	if (File.separatorChar == '/') {
 		defaultValue = "/opt/android-sdks"; //$NON-NLS-1$
 		if (!new File(defaultValue).exists()) {
 			defaultValue = ""; //$NON-NLS-1$
 		}
  	} else {
 		// Otherwise the path is read from the registry, with the Wow6432Node segment inserted when
 		// detectJVM reports 64.
 		String registryKey = (Win32Utils.detectJVM() == 64)? "\\Wow6432Node" : ""; //$NON-NLS-1$ //$NON-NLS-2$
 		Object value = WindowsRegistry.getValue(2, "SOFTWARE" + registryKey + "\\Android SDK Tools", "Path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
 		defaultValue = (String)value;
 		// A missing registry value or a path to a missing directory yields an empty string, which
 		// sends getAndroidSdkhomePath on to ANDROID_HOME.
 		if (value != null) {
 			if (!new File(defaultValue).exists()) {
 				defaultValue = ""; //$NON-NLS-1$
 			}
 		} else {
 			defaultValue = ""; //$NON-NLS-1$
 		}
   	}
   	return defaultValue;
    }

   /**
    * Parses "xcrun simctl list". Capture starts after an "-- iOS N.N --" header and stops at the
    * first tvOS or watchOS header, or at a later "==" section. The header pattern allows a single digit after the dot. A line "iPhone 8
    * (UDID) (Shutdown)" under "-- iOS 13.3 --" becomes "iPhone 8_13.3".
    */
   public static ArrayList<String> getiOSSimulatorsList() {
 	  ArrayList<String> simmulatorsList = new ArrayList<String>();
  		try {
  			String avdmgr = "xcrun";  
  			List<String> command = new ArrayList<String>();
  			command.add(avdmgr);
  			command.add("simctl");
  			command.add("list");
  			ProcessBuilder pb = new ProcessBuilder(command);
  			
  			Process process = pb.start();
  			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
  			StringBuilder builder = new StringBuilder();
  			String line = null;
  			 boolean startCapture = false;
  			 String version = null;
  			while ((line = reader.readLine()) != null) {
  				builder.append(line);
  	 
  				if (line.matches("-- iOS [0-9]+\\.[0-9] --")) {
  					startCapture = true;
  					// Each later iOS header replaces version, so each entry is tagged with the
  					// section it appears under.
  					version = getiOSVersion(line);
  					continue;
  				} 
  				if (line.matches("-- (tvOS|watchOS) [0-9]+\\.[0-9] --") || (startCapture && line.startsWith("=="))) {
  					// Returning from inside the try still runs the finally, so the process is
  					// released.
  					return simmulatorsList;
  				}
  				if (startCapture) {
  					simmulatorsList.add(getSimulatorName(line) + "_" + version);
  				}
  			}
  			return simmulatorsList;
  			} finally {
  				releaseProcess(process);
  			}
  		} catch (Exception e) {

  		}
  		return simmulatorsList;
    }
    
	/**
	 * Closes stdin and stderr, then destroys the process; stdout is already closed by each
	 * caller's try-with-resources before its finally runs. A close failure is ignored so destroy
	 * still happens.
	 */
	private static void releaseProcess(Process process) {
		try {
			process.getOutputStream().close();
			process.getErrorStream().close();
		} catch (IOException e) {
		}
		process.destroy();
	}

	public static String getiOSVersion(String osString) {
		String version = null;
		if (osString == null) {
			return null;
		}
		if (osString.contains("-- iOS")) {
			// Takes the third space-separated token, e.g. "-- iOS 13.3 --" gives "13.3".
			return osString.split(" ")[2];
		}
		return version;
	}
	
	public static String getSimulatorName(String simulatorStr) {
		if (simulatorStr == null) {
			return null;
		}
		String[] simDetails = simulatorStr.split(" ");
		// Drops the last two tokens, the UDID and the state. "iPhone 8 (UDID) (Shutdown)" has 4
		// tokens and keeps 2, giving "iPhone 8". Leading indentation produces empty tokens that
		// the final trim removes.
		int subStrCount = simDetails.length - 2;
		if (subStrCount <= 0) {
			// With two or fewer tokens, the text before the first '(' is used instead.
			return simulatorStr.split("\\(")[0].trim();
		}
		String retStr = simDetails[0];
		for (int i = 1; i < subStrCount; i++) {
			retStr = retStr + " " + simDetails[i];
		}

		return retStr.trim();
    }
	
	
	   public static ArrayList<String> getConnectediOSRealDevicesList() {
		 	  ArrayList<String> simmulatorsList = new ArrayList<String>();
		  		try {
		  			String avdmgr = "system_profiler";  
		  			List<String> command = new ArrayList<String>();
		  			command.add(avdmgr);
		  			command.add("SPUSBDataType");
		  			ProcessBuilder pb = new ProcessBuilder(command);
		  			
		  			Process process = pb.start();
		  			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
		  			StringBuilder builder = new StringBuilder();
		  			String line = null;
		  			 boolean isIOSdevice = false;
		  			while ((line = reader.readLine()) != null) {
		  				builder.append(line);
		  	 
		  				// A line starting with iPhone or iPad arms the flag. The next Serial
		  				// Number line supplies the text after its first colon and disarms the
		  				// flag, so each device adds one serial.
		  				if( line.trim().startsWith("iPhone") || line.trim().startsWith("iPad")){
		  					isIOSdevice = true;
		  				}
		  				
		  				if(isIOSdevice) {
		  					if(line.contains("Serial Number")) {
		  						
		  						String sno = line.split(":")[1].trim();
			  					simmulatorsList.add(sno);
			  					isIOSdevice= false;
		  					}
		  				}
		  				
		  			}
		  			return simmulatorsList;
		  			} finally {
		  				releaseProcess(process);
		  			}
		  		} catch (Exception e) {

		  		}
		  		return simmulatorsList;
		    }
	
	public static Map<String,MobileCloudDevice> perfectoDevices(String input) {
		
		 Map<String,MobileCloudDevice> deviceDetails = new LinkedHashMap<String,MobileCloudDevice>();
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = null;
				Document doc = null;
				try {
					// do not resolve external entities from the response
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					dbFactory.setXIncludeAware(false);
					dbFactory.setExpandEntityReferences(false);
					dBuilder = dbFactory.newDocumentBuilder();
					 // A parse or configuration failure returns null, whereas the JSON parsers
					 // return an empty map.
					 doc = dBuilder.parse(new InputSource(new StringReader(input)));
					 doc.getDocumentElement().normalize();
			        } catch (SAXException | IOException e ) {
				 	            return null;
				 	        } catch (ParserConfigurationException e) {
					 	        	
						return null;
					}
			        
		       
					NodeList nList = doc.getElementsByTagName("handset");
			        for (int i = 0; i < nList.getLength(); i++) {
			            Node nNode = nList.item(i);
			            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
			                Element eElement = (Element) nNode;
			                // Each handset element is expected to carry deviceId, model, os and
			                // osVersion children; their first text content fills the
			                // MobileCloudDevice.
			                String deviceId = eElement.getElementsByTagName("deviceId").item(0).getTextContent();
			                String model = eElement.getElementsByTagName("model").item(0).getTextContent();
			                String platformName = eElement.getElementsByTagName("os").item(0).getTextContent();
			                String os_version = eElement.getElementsByTagName("osVersion").item(0).getTextContent();
			              
			                MobileCloudDevice perfectoDevice = new MobileCloudDevice(deviceId,model,platformName,os_version, MobileDeviceCloudConstant.PERFECTO_MOBILE_CLOUD_DEVICE);
			                // A repeated deviceId overwrites the earlier device but keeps its
			                // first position.
			                deviceDetails.put(deviceId,perfectoDevice);
			            }
			        }
			      return deviceDetails;
		
	}
	
	
	
	public static Map<String,MobileCloudDevice> bitBarDevices(String input) {
		 Map<String,MobileCloudDevice> deviceDetails = new LinkedHashMap<String,MobileCloudDevice>();
				// Null or blank input returns an empty map.
				if(input == null || input.trim().equals("")) {
					return deviceDetails;
				}
				JSONObject devicesList  = null;
				 try {
					 devicesList = JSONObject.parse(new StringReader(input));
					 // Reads the top-level data array. displayName serves as both key and model,
					 // and softwareVersion.releaseVersion as the OS version. A missing field or
					 // failed cast ends the loop through the catch, returning the devices parsed
					 // so far.
					 JSONArray devices = (JSONArray) devicesList.get("data");
					 Iterator iter = devices.iterator();
					 if(iter == null) {
						 return deviceDetails; 
					 }
					 while(iter.hasNext()) {
			            	JSONObject device = (JSONObject)iter.next();
			            	String deviceId = (String)device.get("displayName");
			                String model =   deviceId;
			                JSONObject versionjson = (JSONObject)device.get("softwareVersion");
			                String os_version = (String)versionjson.get("releaseVersion");
			                String platformName = (String)device.get("osType");
			                  
			                MobileCloudDevice perfectoDevice = new MobileCloudDevice(deviceId,model,platformName,os_version,MobileDeviceCloudConstant.BITBAR_MOBILE_CLOUD_DEVICE);
			                deviceDetails.put(deviceId,perfectoDevice);
			            }
					 }catch(Exception e) {
						 
					 }
					return deviceDetails;	
			       
	}
	
	
	 public static Map<String,MobileCloudDevice> pCloudyDevices(String input) {
		 
		 Map<String,MobileCloudDevice> deviceDetails = new LinkedHashMap<String,MobileCloudDevice>();
			if(input == null || input.trim().equals("")) {
				return deviceDetails;
			}
			JSONObject devicesList  = null;
			 try {
				 devicesList = JSONObject.parse(new StringReader(input));
				 // Reads result.models; full_name is the key and model, version and platform fill
				 // the device. Any failure returns the devices parsed so far.
				 JSONObject response = (JSONObject)devicesList.get("result");
				 JSONArray devices = (JSONArray) response.get("models");
				 Iterator iter = devices.iterator();
				 if(iter == null) {
					 return deviceDetails; 
				 }
				 while(iter.hasNext()) {
		            	JSONObject device = (JSONObject)iter.next();
		            	String deviceId = (String)device.get("full_name");
		                String model =   (String)device.get("model");
		                
		                String os_version = (String)device.get("version");
		                String platformName = (String)device.get("platform");
		                  
		                MobileCloudDevice perfectoDevice = new MobileCloudDevice(deviceId,model,platformName,os_version,MobileDeviceCloudConstant.PCLOUDY_MOBILE_CLOUD_DEVICE);
		                deviceDetails.put(deviceId,perfectoDevice);
		            }
				 }catch(Exception e) {
					 
				 }
				return deviceDetails;	
		       
}
	
	 
	 
	   
	 
}
