/*
 * Pairs a bank logo, held as an int, with its display name for one row of the bank picker.
 */
package com.belmemex.paoke.entities;

/**
 * A bank in the bank picker: its logo and name.
 */
public class MySelectBankModle {
	private int bankIcon;
	private String bankName;

	public int getBankIcon() {
		return bankIcon;
	}

	public void setBankIcon(int bankIcon) {
		this.bankIcon = bankIcon;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
