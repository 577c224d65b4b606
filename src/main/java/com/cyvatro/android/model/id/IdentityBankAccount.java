/*
 * Holds one bank account of an identity as plain fields with unchecked getters and setters.
 * identityID is a primitive long while every detail is a reference, so only the details can be
 * left unset. equals goes by class and id alone, which matches SPItem's id-based hash.
 */
package com.cyvatro.android.model.id;

import com.selvalix.spdb.iface.enums.SPDBBankAccountType;
import com.cyvatro.android.model.SPItem;

/**
 * A bank account of an identity, item type 6. identityID names the owning identity. A null value
 * means "not set" and is left alone on save.
 */
public class IdentityBankAccount extends SPItem {

    /**
     * A primitive long, so a new account starts with owner id 0 until setIdentityID is called.
     */
    private long identityID;
    private String bank;
    private String accountNumber;
    /**
     * An enum from the storage library, unlike the other details, which are free text.
     */
    private SPDBBankAccountType accountType;
    private String routingNumber;
    private String branch;
    private String phone;
    private String address;
    private String swift;
    private String accountOwner;
    /**
     * Kept as a plain String like the other details; nothing here masks or checks it.
     */
    private String pin;

    /**
     * Fixes the type code at 6; id 0 marks the account as not yet stored.
     */
    public IdentityBankAccount() {
        super((byte) 6);
    }

    public long getIdentityID() {
        return identityID;
    }

    public void setIdentityID(long identityID) {
        this.identityID = identityID;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public SPDBBankAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(SPDBBankAccountType accountType) {
        this.accountType = accountType;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSwift() {
        return swift;
    }

    public void setSwift(String swift) {
        this.swift = swift;
    }

    public String getAccountOwner() {
        return accountOwner;
    }

    public void setAccountOwner(String accountOwner) {
        this.accountOwner = accountOwner;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Equality depends only on the class and the item id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // instanceof lets subclasses match, and rejects an Identity or credit card that shares the
        // same id.
        if (!(o instanceof IdentityBankAccount)) {
            return false;
        }
        IdentityBankAccount other = (IdentityBankAccount) o;
        // Example: two accounts with id 9 but different banks are equal, and two unsaved ones,
        // both at id 0, are equal as well.
        return getId() == other.getId();
    }
}
