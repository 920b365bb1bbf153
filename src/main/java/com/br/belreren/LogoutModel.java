/*
 * Logs out by clearing the stored data of six models, in a fixed order. Each model first receives
 * this object's context, so setContext must be called before logout.
 */
package com.br.belreren;

import android.content.Context;

public class LogoutModel {
	
	private Context context;

	public void logout()
	{
        // Each model is a new instance that gets only the context before clear is called.
        ModelCar mdCar = new ModelCar();
        mdCar.setContext(getContext());
        mdCar.clear();

        ModelClient mdCli = new ModelClient();
        mdCli.setContext(getContext());
        mdCli.clear();

        ModelTwitter mdTwitter = new ModelTwitter();
        mdTwitter.setContext(getContext());
        mdTwitter.clear();

        ModelEvents mdEvents = new ModelEvents();
        mdEvents.setContext(getContext());
        mdEvents.clear();

        ModelDealer mdDealer = new ModelDealer();
        mdDealer.setContext(getContext());
        mdDealer.clear();

        ModelPurchaseProposal mdPurchaseProposal = new ModelPurchaseProposal();
        mdPurchaseProposal.setContext(getContext());
        mdPurchaseProposal.clear();
	}


	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}
	
	
	
}
