/*
 * Holds width and height pairs for the game images, with the menu item sizes picked once from the
 * device language: Russian sizes when it is "ru", English sizes otherwise.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import java.util.Locale;

class ImagesData {
	public final int[] BACKGROUND_DIM = {540,960};
	public final int[] LOGO_DIM = {480,200};
	public final int[] CLOUDS_DIM = {240,685};
	public final int[] BUBBLE_DIM = {80,80};
	
	/**
	 * Four rows are allocated but only the first three are filled; the fourth stays {0, 0}.
	 */
	public int MENU_DIM[][] = new int[4][2];
	private int MENU_RU_DIM[][] = new int[4][2];
	private int MENU_EN_DIM[][] = new int[4][2];
	
	public ImagesData(){
		MENU_RU_DIM[0] = new int[]{284,54};
		MENU_RU_DIM[1] = new int[]{166,54};
		MENU_RU_DIM[2] = new int[]{150,50};
		MENU_EN_DIM[0] = new int[]{244,55};
		MENU_EN_DIM[1] = new int[]{144,48};
		MENU_EN_DIM[2] = new int[]{88,50};
		
		if(Locale.getDefault().getLanguage().equals("ru")){
			MENU_DIM = MENU_RU_DIM;
		} else {
			MENU_DIM = MENU_EN_DIM;
		}
	}
}
