/*
 * A lazily created singleton for Internet Explorer: the id is the fixed ID string, the display
 * name comes from Messages.IEBrowserName, and all else is inherited from BaseIEBrowser.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

public class IEBrowser extends BaseIEBrowser {



	   public static final String ID = "Internet Explorer";
	   
	   private static IEBrowser browser = null;
	   
	   public static IEBrowser getInstance() {
			if(browser == null) {
				browser = new IEBrowser();
			}
			return browser;
	   }
	   
	   private IEBrowser() {
		   super();
	   }
	   
	@Override
	public String getBrowserId() {
		return ID;
	}

	@Override
	public String getName() {
		return Messages.IEBrowserName;
	}

}
