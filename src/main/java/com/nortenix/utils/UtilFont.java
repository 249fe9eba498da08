/*
 * Loads a Typeface from an asset path and falls back to the bundled ArialRoundedMTLight font when
 * that path is empty; a null path throws on isEmpty.
 */
package com.nortenix.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class UtilFont {

	 final static String defaultFont = "fonts/ArialRoundedMTLight.ttf";
	
	 public static Typeface initTypeFace(AssetManager assets, String typeface) {               
         
			if (typeface.isEmpty()) {
				return Typeface.createFromAsset(assets, defaultFont);

        	} 
			else {
				return Typeface.createFromAsset(assets,typeface);

        	}      
    }
}
