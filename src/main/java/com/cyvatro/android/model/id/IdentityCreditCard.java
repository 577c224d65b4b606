/*
 * Holds one credit card of an identity as plain fields with unchecked getters and setters. The
 * owner link identityID is a primitive long. The brand, number and codes are text and the two
 * dates are LocalDate values, and all of these may be null. equals goes by class and id alone,
 * which matches SPItem's id-based hash.
 */
package com.cyvatro.android.model.id;

import com.cyvatro.android.model.SPItem;

import org.threeten.bp.LocalDate;

/**
 * A credit card of an identity, item type 7. identityID names the owning identity. type is the
 * card brand as text. A null value means "not set" and is left alone on save.
 */
public class IdentityCreditCard extends SPItem {

    /**
     * Starts at 0, so a new card has no owner until setIdentityID is called.
     */
    private long identityID;
    /**
     * Free text, not an enum, so any brand name is accepted as written.
     */
    private String type;
    private String number;
    private String validationCode;
    /**
     * Whole dates; nothing here checks that expiration falls after validFrom.
     */
    private LocalDate expiration;
    private LocalDate validFrom;
    private String username;
    private String bank;
    private String customerServicePhone;
    private String internationalServicePhone;
    private String pin;

    /**
     * Fixes the type code at 7; id 0 marks the card as not yet stored.
     */
    public IdentityCreditCard() {
        super((byte) 7);
    }

    public long getIdentityID() {
        return identityID;
    }

    public void setIdentityID(long identityID) {
        this.identityID = identityID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    public LocalDate getExpiration() {
        return expiration;
    }

    public void setExpiration(LocalDate expiration) {
        this.expiration = expiration;
    }

    public LocalDate getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(LocalDate validFrom) {
        this.validFrom = validFrom;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone) {
        this.customerServicePhone = customerServicePhone;
    }

    public String getInternationalServicePhone() {
        return internationalServicePhone;
    }

    public void setInternationalServicePhone(String internationalServicePhone) {
        this.internationalServicePhone = internationalServicePhone;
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
        // instanceof rejects an identity or bank account even when the ids match.
        if (!(o instanceof IdentityCreditCard)) {
            return false;
        }
        IdentityCreditCard other = (IdentityCreditCard) o;
        // Example: cards with id 3 and different numbers are equal, and two unsaved cards, both at
        // id 0, are equal as well.
        return getId() == other.getId();
    }
}
