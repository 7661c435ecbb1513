/*
 * One list row's action, parameter, text, subtext and selection flag; only the selection flag has
 * a setter.
 */
package cn.norletro.dp.entityClass;

/**
 * 列表实体类
 */
public class leftViewEntity {
	private String action;
	private String param;
	private String text;
	private String subText;
	/**
	 * Boxed Boolean that starts false; setIsSelected accepts null, and getIsSelected then returns
	 * null.
	 */
	private Boolean isSelected = false;

	public String getAction() {
		return action;
	}

	public String getParam() {
		return param;
	}
	public String getText() {
		return text;
	}

	public String getSubText() {
		return subText;
	}

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean selected) {
		isSelected = selected;
	}
}
