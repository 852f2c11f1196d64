/*
 * Menu entry tagged with one of four kinds, set at construction and changeable later.
 */
package it.tallenex.brightnessmanagerbase.objects;

public class MenuOption {
	public enum MenuType{
		timeformat,
		notificationbar,
		invertbrightness,
		info
	}
	private MenuType _menuType;
	public void setMenuType(MenuType menuType) {
		_menuType=menuType;
	}
	public MenuType getMenuType() {
		return _menuType;
	}
	public MenuOption(MenuType menuType){
		_menuType=menuType;
	}
}
