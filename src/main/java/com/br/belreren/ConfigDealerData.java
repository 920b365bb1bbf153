/*
 * Returns fixed dealer details as constant strings: city, phone, address, a "lat,lng" coordinate
 * pair and the company id "1".
 */
package com.br.belreren;

// Dados fixos da concessionária
public class ConfigDealerData {
	
	public static String DealerCity(){
		return "Cidade Exemplo - Centro";		
	}
	
	public static String DealerPhone(){
		return "(00) 0000-0000";		
	}
	
	public static String DealerAddress(){
		return "Rua Exemplo, 100";		
	}
	public static String DealerLatLng(){
		return "-23.0000000,-46.0000000";		
	}
	

	public static String DealerIdEmpresa(){		
		return "1";
	}
	
	
	

}
