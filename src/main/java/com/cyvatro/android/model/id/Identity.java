/*
 * Holds one identity's details as plain fields, each read and written through its own getter and
 * setter with no checks or conversion. Reference types let null stand for a detail that is absent,
 * while the two counts are ints and start at 0. getFullName is the only derived value, built from
 * the three name parts. equals goes by class and id alone, which matches the id-based hash of
 * SPItem.
 */
package com.cyvatro.android.model.id;

import android.text.TextUtils;

import com.selvalix.spdb.iface.enums.SPDBGender;
import com.selvalix.spdb.iface.enums.SPDBMStatus;
import com.selvalix.spdb.iface.enums.SPDBPaymentMethod;
import com.cyvatro.android.model.SPItem;

import org.threeten.bp.LocalDate;

/**
 * An identity, item type 5: personal, contact, internet, company and finance details that fill
 * forms. SPDBManager stores each detail as a separate value keyed by a field id. A null detail
 * means "not set" and is left alone on save. Its credit cards and bank accounts are separate items
 * pointing back through their identityID; SpItemManager keeps their counts here.
 */
public class Identity extends SPItem {

    // person
    private String title;
    /**
     * The three name parts feed getFullName, and each of them may be null.
     */
    private String firstName;
    private String middleName;
    private String lastName;
    private String birthPlace;
    /**
     * Enum values come from the storage library's types; null leaves the gender unset rather than
     * picking a default.
     */
    private SPDBGender gender;
    private SPDBMStatus maritalStatus;
    private String language;
    /**
     * Date only, with no time of day or zone attached.
     */
    private LocalDate birthDate;

    // contact
    private String homePhone;
    private String mobilePhone;
    private String fax;
    private String websiteContact;
    private String emailContact;
    /**
     * A Boolean rather than a boolean, so there are three states: true, false and null for not
     * set.
     */
    private Boolean hideEmail;
    private Boolean receiveNews;
    private String country;
    private String state;
    private String city;
    private String zip;
    /**
     * Two free-text lines; nothing here joins them into one address.
     */
    private String addressLine1;
    private String addressLine2;
    /**
     * An Integer so that null can mean not set; no range is checked here.
     */
    private Integer timezone;

    // internet
    private String favLogin;
    private String yahoo;
    private String msn;
    private String aol;
    private String skype;
    private String icq;
    /**
     * Question and answer are kept as separate plain strings, and nothing links their values.
     */
    private String securityQuestion;
    private String securityAnswer;

    // company and finance
    private String companyName;
    private String department;
    private String jobTitle;
    private String workPhone;
    private String workEmail;
    private String workWebsite;
    private String vatNumber;
    private String registationID;
    private String iban;
    /**
     * Enum from the storage library; null means no payment method is chosen.
     */
    private SPDBPaymentMethod payMethod;
    private String currency;

    /**
     * Plain ints, so a fresh identity reports 0 for both until a count is stored here, and 0 from
     * an uncounted identity looks the same as a counted empty list.
     */
    private int creditCardsCount;
    private int bankAccountsCount;

    /**
     * Fixes the type code at 5; the id starts at 0, so isNew is true until an id is set.
     */
    public Identity() {
        super((byte) 5);
    }

    /**
     * First, middle and last name joined by single spaces, skipping empty parts. Empty when none
     * is set.
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        // Goes through first, middle and last name in that order; the array may hold nulls, which
        // the check below skips.
        for (String part : new String[]{firstName, middleName, lastName}) {
            // TextUtils.isEmpty covers null and the empty string, and the trimmed check also drops
            // parts made only of spaces, such as "  ".
            if (!TextUtils.isEmpty(part) && !TextUtils.isEmpty(part.trim())) {
                // A space goes in only before the second and later kept parts, so the result never
                // has a leading or trailing space.
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                // Only the outer spaces of each part are removed and inner ones stay. Example: "
                // Ann ", "  ", "Lee" gives "Ann Lee".
                sb.append(part.trim());
            }
        }
        // Returns "" rather than null when all three parts are null or blank.
        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Stored as given, untrimmed; only getFullName trims, and only for its own result.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    /**
     * Returns null when no gender was set, so callers must handle that case.
     */
    public SPDBGender getGender() {
        return gender;
    }

    public void setGender(SPDBGender gender) {
        this.gender = gender;
    }

    public SPDBMStatus getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(SPDBMStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public LocalDate getBirthDate() {
        return birthDate;
    }

    /**
     * LocalDate is immutable, so sharing the caller's instance cannot let later changes leak in.
     */
    public void setBirthDate(LocalDate birthDate) {
        this.birthDate = birthDate;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebsiteContact() {
        return websiteContact;
    }

    public void setWebsiteContact(String websiteContact) {
        this.websiteContact = websiteContact;
    }

    public String getEmailContact() {
        return emailContact;
    }

    public void setEmailContact(String emailContact) {
        this.emailContact = emailContact;
    }

    public Boolean getHideEmail() {
        return hideEmail;
    }

    /**
     * Passing null puts the flag back to not set.
     */
    public void setHideEmail(Boolean hideEmail) {
        this.hideEmail = hideEmail;
    }

    public Boolean getReceiveNews() {
        return receiveNews;
    }

    public void setReceiveNews(Boolean receiveNews) {
        this.receiveNews = receiveNews;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public Integer getTimezone() {
        return timezone;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setTimezone(Integer timezone) {
        this.timezone = timezone;
    }

    public String getFavLogin() {
        return favLogin;
    }

    public void setFavLogin(String favLogin) {
        this.favLogin = favLogin;
    }

    public String getYahoo() {
        return yahoo;
    }

    public void setYahoo(String yahoo) {
        this.yahoo = yahoo;
    }

    public String getMsn() {
        return msn;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public String getAol() {
        return aol;
    }

    public void setAol(String aol) {
        this.aol = aol;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getIcq() {
        return icq;
    }

    public void setIcq(String icq) {
        this.icq = icq;
    }

    public String getSecurityQuestion() {
        return securityQuestion;
    }

    public void setSecurityQuestion(String securityQuestion) {
        this.securityQuestion = securityQuestion;
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public void setWorkEmail(String workEmail) {
        this.workEmail = workEmail;
    }

    public String getWorkWebsite() {
        return workWebsite;
    }

    public void setWorkWebsite(String workWebsite) {
        this.workWebsite = workWebsite;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getRegistationID() {
        return registationID;
    }

    public void setRegistationID(String registationID) {
        this.registationID = registationID;
    }

    public String getIban() {
        return iban;
    }

    /**
     * No format or checksum test is done; the text is kept as typed.
     */
    public void setIban(String iban) {
        this.iban = iban;
    }

    public SPDBPaymentMethod getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(SPDBPaymentMethod payMethod) {
        this.payMethod = payMethod;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getCreditCardsCount() {
        return creditCardsCount;
    }

    /**
     * No check against negative values; the count is whatever the caller stores.
     */
    public void setCreditCardsCount(int creditCardsCount) {
        this.creditCardsCount = creditCardsCount;
    }

    public int getBankAccountsCount() {
        return bankAccountsCount;
    }

    public void setBankAccountsCount(int bankAccountsCount) {
        this.bankAccountsCount = bankAccountsCount;
    }

    /**
     * Equality depends only on the class and the item id.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once, before any field is read.
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // instanceof also admits subclasses of Identity, and rejects other SPItem types even when
        // their id matches.
        if (!(o instanceof Identity)) {
            return false;
        }
        Identity other = (Identity) o;
        // Only ids are compared, so two identities with id 42 but different names are equal, and
        // two unsaved ones, both at id 0, are equal too.
        return getId() == other.getId();
    }
}
