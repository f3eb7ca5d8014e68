/*
 * Gson holder for a response's "token" string and its "output" list of ImmOutputModel items;
 * getData in Immobilizer reads the output list to fill the adapter.
 */
package io.carx.CarX.ui.immobilizer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class ImobResData {

	public void setToken(String token) {
		this.token = token;
	}

	@SerializedName("token")
	private String token;

	public void setOutput(ArrayList<ImmOutputModel> output) {
		this.output = output;
	}

	@SerializedName("output")
	private ArrayList<ImmOutputModel> output;

	public String getToken() {
		return token;
	}
	public ArrayList<ImmOutputModel> getOutput() {
		return output;
	}
}
