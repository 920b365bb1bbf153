/*
 * Holds a field name and its hint text for one profile settings row. The no-argument constructor
 * starts both as empty strings.
 */
package com.br.belreren;

public class ConfiguracoesProfileFieldsItem {
	private String fieldName;
	private String fieldHint;
	
	public ConfiguracoesProfileFieldsItem() {
		this("","");
	}
	
	public ConfiguracoesProfileFieldsItem(String fieldName, String fieldHint) {
		this.fieldName = fieldName;
		this.fieldHint = fieldHint;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getFieldHint() {
		return fieldHint;
	}
	
	public void setFieldHint(String fieldHint) {
		this.fieldHint = fieldHint;
	}
	
}
