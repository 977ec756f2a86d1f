/*
 * Supplies fixed Tamil menu text: the app title, optionally converted through
 * UnicodeUtil.unicode2tsc, five top-level titles, and submenu lists keyed by each title's
 * position.
 */
package com.sylanix.apps.tamil.kamarajar.data;

import com.sylanix.apps.reader.utils.UnicodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This file defines all the Static data related to the Menus...
 * Header titles and Sublists are defined here...
 */
public class MenuData {

	public String getAppTitle(boolean isTSC){
		if(isTSC){
			return UnicodeUtil.unicode2tsc("கல்வி தந்தை காமராஜர்");
		}
		return "கல்வி தந்தை காமராஜர்";
	}

	public List<String> getMenuTitles(){
		// Each call builds a new list, so a caller may change it without affecting later calls.
		List<String> menus = new ArrayList<>();
		menus.add("குமாரசாமி காமராஜர்");
		menus.add("சாதனைகள்");
		menus.add("புகழ்");
		menus.add("அரசியல்");
		menus.add("பெருந்தலைவர் காமராஜர்...");
		return menus;
	}

	private List<String> getSubmenusList(int itemIndex){

		List<String> subMenus = new ArrayList<>();

		// An index outside 0 to 4 matches no case and yields an empty list.
		switch (itemIndex) {
			case 0:
				subMenus.add("முன்னுரை");
				subMenus.add("வாழ்க்கை வரலாறு");

				break;
			case 1:
				subMenus.add("கல்விச் சாதனைகள்");
				subMenus.add("தொழிற் சாதனைகள்");
				subMenus.add("அரசியல் சாதனைகள்");
				subMenus.add("பேச்சு சாதனைகள்");

				break;
			case 2:
				subMenus.add("புகழ்");
				break;
			case 3:
				subMenus.add("அரசியல்");
				subMenus.add("அரசியல் குரு");
				break;

			case 4:
				subMenus.add("இவர் தான் 'ரியல் கிங் மேக்கர்'!");
				break;
		}
		return subMenus;
	}

	public HashMap<Integer, List<String>> getSubmenuTitles(){
		HashMap<Integer, List<String>> subMenus = new HashMap<>();

		List<String> menus = getMenuTitles();

		// Keys follow getMenuTitles order, so key 1 maps to the four entries of the second title.
		for(int i=0; i<menus.size(); i++){
			subMenus.put(i, getSubmenusList(i));
		}

		return subMenus;
	}
}
