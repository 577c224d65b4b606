package com.selvalix.spdb.iface;

import com.selvalix.spdb.iface.data.WBoolean;
import com.selvalix.spdb.iface.data.WData;
import com.selvalix.spdb.iface.data.WHandle;
import com.selvalix.spdb.iface.data.WIcon;
import com.selvalix.spdb.iface.data.WLong;
import com.selvalix.spdb.iface.data.WString;
import com.selvalix.spdb.iface.data.WTimestamp;
import com.selvalix.spdb.iface.fn.FNAccountFields;
import com.selvalix.spdb.iface.fn.FNAccounts;
import com.selvalix.spdb.iface.fn.FNBankAccounts;
import com.selvalix.spdb.iface.fn.FNBookmarks;
import com.selvalix.spdb.iface.fn.FNCreditCards;
import com.selvalix.spdb.iface.fn.FNGroups;
import com.selvalix.spdb.iface.fn.FNIdentityEntries;
import com.selvalix.spdb.iface.fn.FNIdentityValues;
import com.selvalix.spdb.iface.fn.FNLinkValues;
import com.selvalix.spdb.iface.fn.FNLinks;
import com.selvalix.spdb.iface.fn.FNLogins;
import com.selvalix.spdb.iface.fn.FNMemos;
import com.selvalix.spdb.iface.fn.FNMetadata;
import com.selvalix.spdb.iface.fn.FNPwdHistory;
import com.selvalix.spdb.iface.fn.FNSyncCallback;
import com.selvalix.spdb.iface.fn.FNUserInDatabase;

/**
 * Java view of the database library. Every method returns the library's status code (see
 * constants.RetVal; 0 is success). SPDBInterfaceImpl implements it over the native calls.
 */
public interface SPDBInterface {

    int InitCrypto();

    int IsDatabaseCompatible(String pwd_database);

    int GlobalInit();

    int GlobalClose();

    int AccApp_CreateGroup(WHandle database, String Name, long parent, long icon_id, WLong Id);

    int AccWeb_CreateGroup(WHandle database, String Name, long parent, long icon_id, WLong Id);

    int AccApp_DeleteGroup(WHandle database, long group_id, long change_number);

    int AccWeb_DeleteGroup(WHandle database, long group_id, long change_number);

    int AccApp_ModifyGroup(WHandle database, long group_id, String Name, long icon_id, long change_number);

    int AccWeb_ModifyGroup(WHandle database, long group_id, String Name, long icon_id, long change_number);

    int AccApp_GetGroupCount(WHandle database, long parent_group, WLong Count);

    int AccWeb_GetGroupCount(WHandle database, long parent_group, WLong Count);

    int AccApp_GetGroup(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date);

    int AccWeb_GetGroup(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date);

    int AccApp_GetGroupById(WHandle database, long id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int AccWeb_GetGroupById(WHandle database, long id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int AccApp_EnumerateGroups(WHandle database, long parent_group, FNGroups callback, long user_data, Object additional);

    int AccWeb_EnumerateGroups(WHandle database, long parent_group, FNGroups callback, long user_data, Object additional);

    int AccApp_CreateAccount(WHandle database, String AppName, String Name, long parent_group, long icon_id, String Url, long flags, WLong Id, WLong change_number);

    int AccWeb_CreateAccount(WHandle database, String AppName, String Name, long parent_group, long icon_id, String Url, long flags, WLong Id, WLong change_number);

    int AccApp_DeleteAccount(WHandle database, long account_id, long change_number);

    int AccWeb_DeleteAccount(WHandle database, long account_id, long change_number);

    int AccApp_ModifyAccount(WHandle database, long account_id, String AppName, String Name, long parent_group, long icon_id, String Url, long flags, WLong change_number);

    int AccWeb_ModifyAccount(WHandle database, long account_id, String AppName, String Name, long parent_group, long icon_id, String Url, long flags, WLong change_number);

    int AccApp_GetAccountCount(WHandle database, long parent_group, WLong Count);

    int AccWeb_GetAccountCount(WHandle database, long parent_group, WLong Count);

    int AccApp_GetAccount(WHandle database, long parent_group, long index, WLong id, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date);

    int AccWeb_GetAccount(WHandle database, long parent_group, long index, WLong id, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date);

    int AccApp_GetAccountById(WHandle database, long id, WLong parent_group, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int AccWeb_GetAccountById(WHandle database, long id, WLong parent_group, WString app_name, WString name, WLong flags, WIcon icon_id, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int AccApp_EnumerateAccounts(WHandle database, long parent_group, FNAccounts callback, long user_data, Object additional);

    int AccWeb_EnumerateAccounts(WHandle database, long parent_group, FNAccounts callback, long user_data, Object additional);

    int AccApp_EnumerateAccountsByUrl(WHandle database, String Url, long parent_group, FNAccounts callback, long user_data, Object additional);

    int AccWeb_EnumerateAccountsByUrl(WHandle database, String Url, long parent_group, FNAccounts callback, long user_data, Object additional);

    int AccWeb_EncodeUrlToSplittedForm(String Source_url, WString target_url, long encoding_flags);

    int AccWeb_CompareUrls(String Url, String Pattern, long flags);

    int Acc_CreateAccountField(WHandle database, long account_id, long change_number, String Name, String Value, WLong Id);

    int Acc_DeleteAccountField(WHandle database, long account_field_id, long change_number);

    int Acc_ModifyAccountField(WHandle database, long account_field_id, long change_number, String Name, String Value);

    int Acc_GetAccountFieldCount(WHandle database, long account_id, WLong Count);

    int Acc_GetAccountField(WHandle database, long account_id, long index, WLong Id, WLong change_number, WString Name, WString Value, WTimestamp change_date, WTimestamp create_date);

    int Acc_GetAccountFieldById(WHandle database, long Id, WLong account_id, WLong change_number, WString Name, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Acc_EnumerateAccountFields(WHandle database, long account_id, FNAccountFields callback, long user_data, Object additional);

    int Acc_CreateLogin(WHandle database, String User, String Password, String TfSecret, long flags, long last_used, long parent_group, WLong Id);

    int Acc_CreateLoginLink(WHandle database, long login_id, long parent_group);

    int Acc_EnumerateLoginLinks(WHandle database, long parent_group, FNLinks callback, long user_data, Object additional);

    int Acc_GetLoginLinksCount(WHandle database, long parent_group, WLong Count);

    int Acc_DeleteLogin(WHandle database, long account_id, long login_id, long change_number);

    int Acc_ModifyLogin(WHandle database, long account_id, String User, String Password, String TfSecret, long flags, long last_used);

    int Acc_GetLoginCount(WHandle database, long account_id, WLong Count);

    int Acc_GetLogin(WHandle database, long account_id, long index, WLong id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WTimestamp change_date, WTimestamp create_date);

    int Acc_GetLoginById(WHandle database, long id, WString User, WString Password, WString TfSecret, WLong flags, WTimestamp last_used, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Acc_EnumerateLogins(WHandle database, long account_id, FNLogins callback, long user_data, Object additional);

    int Acc_CreateLinkValue(WHandle database, long login_id, long field_id, long change_number, String Value);

    int Acc_DeleteLinkValue(WHandle database, long login_id, long change_number, long account_field_id, long link_value_id);

    int Acc_ModifyLinkValue(WHandle database, long login_id, long account_field_id, long link_value_id, String Value);

    int Acc_GetLinkValueById(WHandle database, long login_id, long account_field_id, long link_value_id, WString Value, WTimestamp change_date);

    int Acc_EnumLinkValues(WHandle database, long login_id, long account_id, FNLinkValues callback, long user_data, Object additional);

    int Memo_CreateGroup(WHandle database, String Name, long parent, long icon_id, WLong Id);

    int Memo_DeleteGroup(WHandle database, long Id, long change_number);

    int Memo_ModifyGroup(WHandle database, long Id, String Name, long icon_id, long change_number);

    int Memo_GetGroupCount(WHandle database, long parent_group, WLong Count);

    int Memo_GetGroup(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date);

    int Memo_GetGroupById(WHandle database, long id, WLong parent_group, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Memo_EnumerateGroup(WHandle database, long parent_group, FNGroups callback, long user_data, Object additional);

    int Memo_CreateSecureMemo(WHandle database, String Name, long icon_id, long parent_group, String Body, WLong Id);

    int Memo_DeleteSecureMemo(WHandle database, long Id, long change_number);

    int Memo_ModifySecureMemo(WHandle database, long Id, String Name, long icon_id, long change_number, String Body);

    int Memo_GetSecureMemoCount(WHandle database, long parent_group, WLong Count);

    int Memo_GetSecureMemo(WHandle database, long parent_group, long index, WLong Id, WIcon icon_id, WString Name, WString Body, WLong change_number, WTimestamp change_date, WTimestamp create_date);

    int Memo_GetSecureMemoById(WHandle database, long Id, WLong parent_group, WIcon icon_id, WString Name, WString Body, WLong change_number, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Memo_EnumerateSecureMemos(WHandle database, long parent_group, FNMemos callback, long user_data, Object additional);

    int Identity_CreateEntry(WHandle database, String Name, WLong Id);

    int Identity_DeleteEntry(WHandle database, long Id, long change_number);

    int Identity_ModifyEntry(WHandle database, long Id, String Name);

    int Identity_GetEntryCount(WHandle database, WLong Count);

    int Identity_GetEntry(WHandle database, long index, WLong Id, WString Name, WTimestamp change_date, WTimestamp create_date);

    int Identity_GetEntryById(WHandle database, long Id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Identity_EnumerateEntries(WHandle database, FNIdentityEntries callback, long user_data, Object additional);

    int Identity_CreateValue(WHandle database, long entry_id, long change_number, String Value);

    int Identity_DeleteValue(WHandle database, long entry_id, long change_number, long value_id);

    int Identity_ModifyValue(WHandle database, long entry_id, long value_id, String Value);

    int Identity_GetValueCount(WHandle database, long entry_id, WLong Count);

    int Identity_GetValue(WHandle database, long entry_id, long index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date);

    int Identity_GetValueById(WHandle database, long entry_id, long id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Identity_EnumerateValues(WHandle database, long entry_id, FNIdentityValues callback, long user_data, Object additional);

    int Identity_CreateBankAccount(WHandle database, long entry_id, String Name, WLong Id);

    int Identity_DeleteBankAccount(WHandle database, long entry_id, long bank_account_id);

    int Identity_ModifyBankAccount(WHandle database, long bank_account_id, String Name);

    int Identity_GetBankAccountCount(WHandle database, long entry_id, WLong Count);

    int Identity_GetBankAccount(WHandle database, long entry_id, long index, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date);

    int Identity_GetBankAccountById(WHandle database, long bank_account_id, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Identity_EnumerateBankAccounts(WHandle database, long entry_id, FNBankAccounts callback, long user_data, Object additional);

    int Identity_CreateBAValue(WHandle database, long bank_account_id, long change_number, String Value);

    int Identity_DeleteBAValue(WHandle database, long bank_account_id, long change_number, long value_id);

    int Identity_ModifyBAValue(WHandle database, long bank_account_id, long value_id, String Value);

    int Identity_GetBAValueCount(WHandle database, long bank_account_id, WLong Count);

    int Identity_GetBAValue(WHandle database, long bank_account_id, long index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date);

    int Identity_GetBAValueById(WHandle database, long bank_account_id, long id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Identity_EnumerateBAValues(WHandle database, long bank_account_id, FNIdentityValues callback, long user_data, Object additional);

    int Identity_CreateCreditCard(WHandle database, long entry_id, String Name, WLong Id);

    int Identity_DeleteCreditCard(WHandle database, long entry_id, long credit_card_id);

    int Identity_ModifyCreditCard(WHandle database, long credit_card_id, String Name);

    int Identity_GetCreditCardCount(WHandle database, long entry_id, WLong Count);

    int Identity_GetCreditCard(WHandle database, long entry_id, long index, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date);

    int Identity_GetCreditCardById(WHandle database, long credit_card_id, WLong id, WString Name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Identity_EnumerateCreditCards(WHandle database, long entry_id, FNCreditCards callback, long user_data, Object additional);

    int Identity_CreateCCValue(WHandle database, long credit_card_id, long change_number, String Value);

    int Identity_DeleteCCValue(WHandle database, long credit_card_id, long change_number, long value_id);

    int Identity_ModifyCCValue(WHandle database, long credit_card_id, long value_id, String Value);

    int Identity_GetCCValueCount(WHandle database, long credit_card_id, WLong Count);

    int Identity_GetCCValue(WHandle database, long credit_card_id, long index, WLong id, WString Value, WTimestamp change_date, WTimestamp create_date);

    int Identity_GetCCValueById(WHandle database, long credit_card_id, long id, WString Value, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Identity_EnumerateCCValues(WHandle database, long credit_card_id, FNIdentityValues callback, long user_data, Object additional);

    int Icon_Create(WHandle database, WData icon, long original_id, WLong id);

    int Icon_Delete(WHandle database, long id);

    int Icon_Modify(WHandle database, long id, WData icon, long original_id);

    int Icon_GetById(WHandle database, long id, WData icon, WLong original_id);

    int ReleaseEncryptionKey(WHandle password_database);

    int CreateDatabase(String filename, String username, String password, String uid2);

    int OpenDatabase(String filename, String username, String password, WHandle database);

    int OpenDatabaseWithoutPassword(String filename, String username, WHandle database);

    int CloseDatabase(WHandle database);

    int AddUserToDatabase(WHandle database, String Name, String OldPass, String NewPass, WLong id);

    int DeleteUserFromDatabase(String DatabasePath, String Name);

    int GetUsersCountInDatabase(String DatabasePath, WLong UserCount);

    int GetUserInDatabase(String DatabasePath, long Index, WString UserName);

    int EnumerateUsersInDatabase(String DatabasePath, FNUserInDatabase callback, Object callbackdata);

    int ReenterMasterPassword(WHandle database, String new_password);

    int SynchronizeDatabases(String target_filename, String target_usrname, String target_pwd, String source_filename, String source_usrname, String source_pwd, FNSyncCallback callback, Object callback_context);

    int MaintainData(WHandle database, long flags, boolean put_synchronized_unsynchronized, WLong crc_seed, WLong crc_value);

    int ChangePassword(WHandle database, String NewPassword);

    int ChangeCryptoProvider(WHandle database, String OldPassword, String NewPassword);

    int Bookmark_CreateGroup(WHandle database, String Name, long parent, long icon_id, WLong Id);

    int Bookmark_DeleteGroup(WHandle database, long group_id, long change_number);

    int Bookmark_ModifyGroup(WHandle database, long group_id, String Name, long icon_id, long change_number);

    int Bookmark_GetGroupCount(WHandle database, long parent_group, WLong Count);

    int Bookmark_GetGroup(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date);

    int Bookmark_GetGroupById(WHandle database, long group_id, WLong parent, WIcon icon_id, WString name, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Bookmark_EnumerateGroup(WHandle database, long parent_group, FNGroups callback, long user_data, Object additional);

    int Bookmark_CreateBookmark(WHandle database, String AppName, long icon_id, long parent_group, String Url, WLong Id);

    int Bookmark_DeleteBookmark(WHandle database, long bookmark_id, long change_number);

    int Bookmark_ModifyBookmark(WHandle database, long bookmark_id, String Name, long icon_id, long parent_group, String Url);

    int Bookmark_GetBookmarkCount(WHandle database, long parent_group, WLong Count);

    int Bookmark_GetBookmark(WHandle database, long parent_group, long index, WLong id, WIcon icon_id, WString app_name, WString url, WTimestamp change_date, WTimestamp create_date);

    int Bookmark_GetBookmarkById(WHandle database, long bookmark_id, WLong parent_group, WIcon icon_id, WString app_name, WString url, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Bookmark_EnumerateBookmarks(WHandle database, long parent_group, FNBookmarks callback, long user_data, Object additional);

    int CreateExternalField(WHandle database, String Name, WData Value, long original_field_id, WLong Id);

    int DeleteExternalField(WHandle database, long field_id, long change_number);

    int ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id);

    int GetExternalFieldCount(WHandle database, WLong Count);

    int GetExternalField(WHandle database, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    int GetExternalFieldById(WHandle database, long Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int EnumerateExternalFields(WHandle database, FNMetadata callback, long user_data, Object additional);

    int Memo_CreateExternalField(WHandle database, long memo_id, String Name, WData Value, long original_field_id, WLong Id);

    int Memo_DeleteExternalField(WHandle database, long memo_id, long field_id);

    int Memo_ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id);

    int Memo_GetExternalFieldCount(WHandle database, long memo_id, WLong Count);

    int Memo_GetExternalField(WHandle database, long memo_id, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    int Memo_GetExternalFieldById(WHandle database, long Id, WLong memo_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Memo_EnumerateExternalFields(WHandle database, long memo_id, FNMetadata callback, long user_data, Object additional);

    int Bookmark_CreateExternalField(WHandle database, long bookmark_id, String Name, WData Value, long original_field_id, WLong Id);

    int Bookmark_DeleteExternalField(WHandle database, long bookmark_id, long field_id);

    int Bookmark_ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id);

    int Bookmark_GetExternalFieldCount(WHandle database, long bookmark_id, WLong Count);

    int Bookmark_GetExternalField(WHandle database, long bookmark_id, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    int Bookmark_GetExternalFieldById(WHandle database, long Id, WLong bookmark_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Bookmark_EnumerateExternalFields(WHandle database, long bookmark_id, FNMetadata callback, long user_data, Object additional);

    int Login_CreateExternalField(WHandle database, long login_id, String Name, WData Value, long original_field_id, WLong Id);

    int Login_DeleteExternalField(WHandle database, long login_id, long field_id);

    int Login_ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id);

    int Login_GetExternalFieldCount(WHandle database, long login_id, WLong Count);

    int Login_GetExternalField(WHandle database, long login_id, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    int Login_GetExternalFieldById(WHandle database, long Id, WLong login_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Login_EnumerateExternalFields(WHandle database, long login_id, FNMetadata callback, long user_data, Object additional);

    int Group_CreateExternalField(WHandle database, long group_id, String Name, WData Value, long original_field_id, WLong Id);

    int Group_DeleteExternalField(WHandle database, long group_id, long field_id);

    int Group_ModifyExternalField(WHandle database, long field_id, WData Value, long original_field_id);

    int Group_GetExternalFieldCount(WHandle database, long group_id, WLong Count);

    int Group_GetExternalField(WHandle database, long group_id, long index, WLong Id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date);

    int Group_GetExternalFieldById(WHandle database, long Id, WLong group_id, WString Name, WData Value, WLong original_field_id, WTimestamp change_date, WTimestamp create_date, WTimestamp delete_date);

    int Group_EnumerateExternalFields(WHandle database, long group_id, FNMetadata callback, long user_data, Object additional);

    int LongToRoleValue(long Long, WString RoleValue);

    int RoleValueToLong(String RoleValue, WLong Long);

    int BoolToRoleValue(boolean Bool, WString RoleValue);

    int RoleValueToBool(String RoleValue, WBoolean Bool);

    int TimeStampToRoleValue(long TimeStamp, WString RoleValue);

    int RoleValueToTimeStamp(String RoleValue, WTimestamp TimeStamp);

    int PhoneToRoleValue(String countryCode, String carrierCode, String phoneNumber, String extension, WString RoleValue);

    int RoleValueToPhone(String RoleValue, WString countryCode, WString carrierCode, WString phoneNumber, WString extension);

    int PwdHistory_CreateEntry(WHandle database, String OldPassword, String NewPassword, WLong Id);

    int PwdHistory_GetEntryCount(WHandle database, WLong Count);

    int PwdHistory_GetEntry(WHandle database, long index, WLong Id, WString OldPassword, WString NewPassword, WTimestamp ChangeDate);

    int PwdHistory_GetEntryByID(WHandle database, long Id, WString OldPassword, WString NewPassword, WTimestamp ChangeDate);

    int PwdHistory_Clear(WHandle database);

    int PwdHistory_EnumerateEntries(WHandle database, FNPwdHistory callback, Object additional);

    int AccApp_UndeleteGroup(WHandle database, long Id);

    int AccWeb_UndeleteGroup(WHandle database, long Id);

    int AccApp_UndeleteAccount(WHandle database, long Id);

    int AccWeb_UndeleteAccount(WHandle database, long Id);

    int Acc_UndeleteAccountField(WHandle database, long Id);

    int Acc_UndeleteLogin(WHandle database, long account_id, long login_id);

    int Acc_UndeleteLinkValue(WHandle database, long login_id, long link_value_id, long acc_field_id);

    int Memo_UndeleteGroup(WHandle database, long Id);

    int Memo_UndeleteSecureMemo(WHandle database, long Id);

    int Identity_UndeleteEntry(WHandle database, long Id);

    int Identity_UndeleteValue(WHandle database, long entry_id, long value_id);

    int Identity_UndeleteBankAccount(WHandle database, long account_id);

    int Identity_UndeleteBAValue(WHandle database, long account_id, long value_id);

    int Identity_UndeleteCreditCard(WHandle database, long account_id);

    int Identity_UndeleteCCValue(WHandle database, long card_id, long value_id);

    int Bookmark_UndeleteGroup(WHandle database, long Id);

    int Bookmark_UndeleteBookmark(WHandle database, long Id);

    int UndeleteExternalField(WHandle database, long Id);

    int Memo_UndeleteExternalField(WHandle database, long Id);

    int Bookmark_UndeleteExternalField(WHandle database, long Id);

    int Login_UndeleteExternalField(WHandle database, long Id);

    int Group_UndeleteExternalField(WHandle database, long Id);

    int AccApp_DirectDeleteGroup(WHandle database, long Id);

    int AccWeb_DirectDeleteGroup(WHandle database, long Id);

    int AccApp_DirectDeleteAccount(WHandle database, long Id);

    int AccWeb_DirectDeleteAccount(WHandle database, long Id);

    int Acc_DirectDeleteAccountField(WHandle database, long Id);

    int Acc_DirectDeleteLogin(WHandle database, long account_id, long Id);

    int Acc_DirectDeleteLinkValue(WHandle database, long login_id, long Id, long account_field_id);

    int Memo_DirectDeleteGroup(WHandle database, long Id);

    int Memo_DirectDeleteSecureMemo(WHandle database, long Id);

    int Identity_DirectDeleteEntry(WHandle database, long Id);

    int Identity_DirectDeleteValue(WHandle database, long entry_id, long Id);

    int Identity_DirectDeleteBankAccount(WHandle database, long Id);

    int Identity_DirectDeleteBAValue(WHandle database, long account_id, long Id);

    int Identity_DirectDeleteCreditCard(WHandle database, long Id);

    int Identity_DirectDeleteCCValue(WHandle database, long account_id, long Id);

    int Bookmark_DirectDeleteGroup(WHandle database, long Id);

    int Bookmark_DirectDeleteBookmark(WHandle database, long Id);

    int DirectDeleteExternalField(WHandle database, long Id);

    int Memo_DirectDeleteExternalField(WHandle database, long Id);

    int Bookmark_DirectDeleteExternalField(WHandle database, long Id);

    int Login_DirectDeleteExternalField(WHandle database, long Id);

    int Group_DirectDeleteExternalField(WHandle database, long Id);

    int GetLastModificationDate(WHandle database, WTimestamp last_modification_date);

    int GetFlags(WHandle database, WLong flags);

    int SetFlags(WHandle database, WLong flags);

    int Pass_IsSecurePassword(String password, WBoolean secure_password);

    int Pass_CrackPassword(String password, WBoolean is_dictionary_based, WBoolean is_based_on_old_pwd, WBoolean is_based_on_personal_informations, WBoolean is_password_in_dictionary);

    int Pass_GetPasswordScore(String password, WLong score);

    int Pass_GetScoreDescription(WLong min_score, WLong max_strength);

    int Pass_PasswordDefaults(WLong length, WString group, WLong score, WBoolean must_contain_lowercase, WBoolean must_contain_uppercase, WBoolean must_contain_number, WBoolean must_contain_special, WBoolean can_contain_space);

    int Pass_GeneratePassword(WString password, WLong score, WString group, WBoolean must_contain_lowercase, WBoolean must_contain_uppercase, WBoolean must_contain_number, WBoolean must_contain_special, WBoolean can_contain_space);
}
