/*
 * Integer result codes for sync and server communication, grouped by range: 0–3 for general
 * outcomes, 9100–9117 for failures, 9200–9203 for cloud sync outcomes, a local-sync set, PIN codes
 * in the 4000s, account and device codes from 1001 to 2025, and two-factor codes 5001–5008. Many
 * of them equal the server error numbers in SpcbError.
 */
package com.cyvatro.android.spc.api.consts;

/**
 * Navratove kody synchronizacie a komunikacie so SPCB.
 */
public class SpcLsCode
{
	/**
	 * Tato konstanta popisuje, ze task sa zdaril uspesne.
	 */
	public static final int Success = 0;
	/**
	 * Tato konstanta popisuje neocakavanu chybu.
	 */
	public static final int UnknownError = 1;
	
	/**
	 * Codes 0 to 3 are the only values below 1000 and describe the task as a whole.
	 */
	public static final int ObsoleteSPCBProtocol = 2;
	/**
	 * SPCB vratil komunikacne verzie, ktore mi ako klient nevieme obsluzit a nenasli sme medzi nimi ziadny kompatibilny
	 */
	public static final int UnsupportedSPCBProtocol = 3;
	/**
	 * Pri komunikacii s serverom nastala chyba
	 */
	public static final int NetworkError = 9103;
	
	
	/**
	 * The failure block runs from 9100 to 9117, and 9103 in that run is NetworkError, declared
	 * above.
	 */
	public static final int FailedUpdatingMetadata = 9100;
	public static final int FailedAccessingMetadata = 9101;
	public static final int ErrorProcessingServerResponse = 9102;
	public static final int Sync_SyncProcessInterrupted = 9104;
	public static final int Sync_FailedUploadingDatabase = 9105;
	public static final int Sync_FailedDownloadingDatabase = 9106;
	public static final int Sync_FailedMergingDatabases = 9107;
	public static final int Sync_LocalDBTimestampWrong = 9108;
	public static final int Sync_LastSyncGreaterThanCloud = 9109;
	public static final int Sync_LocalDatabaseNotAvailable = 9110;
	public static final int Sync_FailedApplyingDatabase = 9111;
	public static final int Sync_FileError = 9112;
	public static final int Sync_ConfigurationNotAvailable = 9113;
	public static final int Sync_ConfigurationIsBroken = 9114;
	public static final int Sync_SyncProcessCancelled = 9115;
	public static final int FailedRegisterAccount = 9116;
	public static final int CryptoError = 9117;
	/**
	 * These 9200–9203 codes report how a finished sync ended rather than a failure; they are
	 * declared out of numeric order.
	 */
	public static final int Sync_LocalDatabaseReplaced = 9202;
	public static final int Sync_CloudDatabaseReplaced = 9201;
	public static final int Sync_EqualDatabases = 9200;
	public static final int Sync_DatabasesMerged = 9203;
	
	// Kody lokalnej synchronizacie
	public static final int LocalSync_BadLocalTimeSetting = 1053;
	/**
	 * Each local sync code is its cloud or general counterpart plus 50: for example,
	 * Sync_FailedUploadingDatabase 9105 becomes 9155, and InvalidPIN 4003 becomes 4053.
	 */
	public static final int LocalSync_InvalidPIN = 4053;
	public static final int LocalSync_SyncProcessInterrupted = 9154;
	public static final int LocalSync_FailedUploadingDatabase = 9155;
	public static final int LocalSync_FailedDownloadingDatabase = 9156;
	public static final int LocalSync_FailedMergingDatabases = 9157;
	public static final int LocalSync_LocalDatabaseNotAvailable = 9160;
	public static final int LocalSync_SyncProcessCancelled = 9165;
	public static final int LocalSync_EqualDatabases = 9250;
	public static final int LocalSync_LocalDatabaseReplaced = 9252;
	public static final int LocalSync_DatabasesMerged = 9253;
	
	// Kody z obsluhy PINu
	public static final int RefusedAuth = 4001;
	public static final int PINRequired = 4002;
	public static final int InvalidPIN = 4003;
	public static final int WaitingForAuthConfirmed = 4004;
	public static final int AlreadyAuthorized_Obsolete = 4005;
	/**
	 * Two codes cover the already-authorized case: the older 4005 and 14005, which is 4005 plus
	 * 10000.
	 */
	public static final int AlreadyAuthorized = 14005;
	
	public static final int SubscriptionTerminated = 14001;
	
	/**
	 * Codes 1001–1008 and 2001–2025 have the same numbers as the SpcbError server codes; for
	 * example, UnauthorizedDevice and DEVICE_UNAUTHORIZED are both 1002.
	 */
	public static final int UserAuthenticationFailed = 1001;
	public static final int UnauthorizedDevice = 1002;
	public static final int BadLocalTimeSetting = 1003;
	public static final int SubscriptionExpired = 1004;
	public static final int StickyIDdoesNotExist = 1006;
	public static final int TokenAndCrpTokendoNotExist = 1007;
	public static final int TokenAndCrpTokenAlreadyExist = 1008;
	public static final int InvalidUAIDFormat = 2002;
	
	/**
	 * Kod vyjadrujuci, ze uzivatel sa snazil vytvorit novy account, ale account s jeho UAID uz existuje.
	 */
	public static final int UserAccountExists = 2001;
	
	public static final int PasswordTooWeek = 2011;
	
	// obsluha PID.
	public static final int InvalidPID = 2022;
	public static final int PIDAlreadyUsed = 2023;
	public static final int PIDAlreadyAcceptedBySPCB = 2024;
	public static final int NotApplicablePID = 2025;
	
	// Dvojfaktorova autentifikacia
	public static final int TFA_Unknown_faAuth_Provider = 5001;
	/**
	 * The two-factor codes match SpcbError's TFA_ constants one to one, from 5001 to 5008.
	 */
	public static final int TFA_already_set = 5002;
	public static final int TFA_not_set = 5003;
	public static final int TFA_Unauthorized_faCode = 5004;
	public static final int TFA_Too_many_failed_attempts_faCode = 5005;
	public static final int TFA_Unauthrized_faBypassCode = 5006;
	public static final int TFA_Too_many_failed_attempts_faBypassCode = 5007;
	public static final int TFA_secret_key_is_invalid = 5008;
	
}
