/*
 * Validates, normalizes and formats vehicle licence plates, either as a stored value or as text
 * typed into an Android EditText. Storing a plate reduces it to uppercase letters and digits, and
 * isValid then matches it whole against the regex. mask applies the hyphenated pattern to one
 * string. The TextWatcher rewrites the field on each change and switches the keyboard to suit the
 * next expected character.
 */
package com.br.belreren.util;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Classe responsável por validação, mascara, e formatação
 * para Placas de Congêneres e Carros.
 *
 */
public class PlacaUtil {
		
	/**
	 * Accepts three letters followed by either digit, letter, two digits (ABC1D23) or four digits
	 * (ABC1234); input must already be uppercase, with no separator.
	 */
	public static Pattern placaRegex = Pattern.compile("[A-Z]{3}(\\d[A-Z]\\d{2}|\\d{4})");

	/**
	 * Drives the TextWatcher: A is an uppercased letter, 9 a digit, * a letter or digit, and any
	 * other character is inserted literally.
	 */
	public static String mask = "AAA-9*99";
	
	/**
	 * Used by mask(String): each # takes the next input character, and other characters are copied
	 * as they are.
	 */
	public static String maskText = "###-####";
	
	private String placa;
	
	public PlacaUtil() {
		
	}
	
	public PlacaUtil(String placa) {
		this.setLicencePlate(placa);
	}

	public boolean isValid() {
		// Needs a plate to be set first, through the constructor or setLicencePlate.
		return placaRegex.matcher(this.getLicencePlate()).matches();
	}
	
	private String extract(String oldString) {
		// Uppercasing before stripping lets lowercase input match the regex, e.g. "abc-1d23"
		// becomes "ABC1D23".
		oldString = oldString.toUpperCase();
		oldString = oldString.replaceAll("[^a-zA-Z0-9]", "");
		
		return oldString;
	}

	public String mask(String inputText){
		inputText = extract(inputText);
		
		if(!TextUtils.isEmpty(inputText)) {
			int i = 0;
			String mask = "";
			// A separator is appended as soon as it is reached, so "abc" yields "ABC-". Running
			// out of input ends the loop at the next #, and characters beyond the seventh are
			// dropped.
			for(char m : maskText.toCharArray()){
			    if(m != '#'){
			        mask += m;
			        continue;
			    }
			    try{
			        mask += inputText.charAt(i);
			    }catch(Exception e){
			        break;
			    }
			    i++;
			}
	      inputText = mask;
		}

		return inputText;
	}

	public void setLicencePlate(String placa) {
		this.placa = extract(placa);
	}

	public String getLicencePlate() {
		return placa;
	}

	public TextWatcher createValueTextWatcher(final EditText placaEditText) {
		return new TextWatcher() {
			// Set before each programmatic setText, so the callback that setText fires returns at
			// once instead of reformatting again.
			boolean isUpdating;
			String old = "";

			@Override
			public void afterTextChanged(Editable s) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString().replaceAll("[^a-zA-Z0-9]", "");
				String cleanString = "";

				if(isUpdating) {
					isUpdating = false;
					return;
				}
				else if(TextUtils.isEmpty(str)) {
					isUpdating = true;
					placaEditText.setText(str);
					setEditTextKeyboard(placaEditText);
					old = str;
					return;
				}

				int maskIndex = 0;
				
				// Stops at the first character that fails its slot and discards everything after
				// it; "abc1d2" becomes "ABC-1D2".
				for (int j = 0; j < PlacaUtil.mask.length(); j++) {

		        char maskDigit = PlacaUtil.mask.charAt(j);
		
		        if (maskDigit == '9' || maskDigit == 'A' || maskDigit == 'a' || maskDigit == '*') {
		            if (str.length() <= maskIndex)
		                break;
		
		            if (maskDigit == '9') {
		                String c = String.valueOf(str.charAt(maskIndex));
		                
		                if(TextUtils.isDigitsOnly(c)) {
		                    cleanString += c;
		                    ++maskIndex;
		                }
		                else {
		                	break;
		                }
		            }
		            else if (maskDigit == 'A' || maskDigit == 'a') {
		                if(Character.isLetter(str.charAt(maskIndex))) {
		                	String c = String.valueOf(str.charAt(maskIndex));
		                	
		                	if(maskDigit == 'A') {
		                		c = c.toUpperCase();
		                	}
		                	
		                	cleanString += c;
		                    ++maskIndex;
		                }
		                else {
		                	break;
		                }
		            }
		            else if (maskDigit == '*') {
		            	String c = String.valueOf(str.charAt(maskIndex));
		            	
		                if(Character.isLetter(str.charAt(maskIndex)) || TextUtils.isDigitsOnly(c)) {
		                	c = c.toUpperCase();
		                	
		                	cleanString += c;
		                	++maskIndex;
		                }
		                else {
		                	break;
		                }
		            }
		        }
		        else {
		        	cleanString += maskDigit;
		        }
		    }
				

				if (cleanString.length() > 0) {
					// On deletion, a trailing separator is trimmed along with the character before
					// it: deleting 1 from "ABC-1" leaves "ABC", which is rebuilt as "ABC-" and
					// then cut to "AB".
					if (before > count) {
			            // Empty characters from mask string
						int maskPos = cleanString.length() - 1;
						char mask = PlacaUtil.mask.charAt(maskPos);
						boolean repeat = false;
						
			            while (mask != '9' && mask != 'A' && mask != 'a' && mask != '*') {
			            	cleanString = cleanString.substring(0, cleanString.length() - 1);
							repeat = true;
							--maskPos;
							
							mask = PlacaUtil.mask.charAt(maskPos);
			            }
			            
			            if(repeat) {
			                cleanString = cleanString.substring(0, cleanString.length() - 1);		            	
			            }
					}
				}

				// The field is rewritten only when the result differs, and the cursor is then
				// moved to the end.
				if (!cleanString.equals(s.toString())) {
					isUpdating = true;
					placaEditText.setText(cleanString);
					placaEditText.setSelection(cleanString.length());
				}
				
				setEditTextKeyboard(placaEditText);
				old = cleanString;
			}
		};
	}
	
	private void setEditTextKeyboard(EditText editValue) {
		// The slot at the current length is the next one to type, and separators are skipped. For
		// example, length 3 skips '-' and picks 9, giving a numeric keyboard; length 5 picks *,
		// giving capitalized text.
		int maskPos = editValue.length();
		if(PlacaUtil.mask.length() > maskPos) {
			char mask = PlacaUtil.mask.charAt(maskPos);
			while (mask != '9' && mask != 'A' && mask != 'a' && mask != '*') {
				++maskPos;
	        	if(PlacaUtil.mask.length() <= maskPos) {
	        		return;
	        	}
	        	
				mask = PlacaUtil.mask.charAt(maskPos);
			}
			
	        if (mask == '9') {
	        	if(editValue.getInputType() != InputType.TYPE_CLASS_NUMBER) {
	        		editValue.setInputType(InputType.TYPE_CLASS_NUMBER);
	        	}
	        }
	        else if (mask == 'A' || mask == '*') {
	            if(editValue.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)) {
	        		editValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	        	}
	        }
		}
	}
}
