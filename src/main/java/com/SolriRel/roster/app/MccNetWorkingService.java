/*
 * Declares the Retrofit calls to the cloud service. Each method is an asynchronous form-encoded
 * POST: its @Field parameters become form fields of the same names, and the parsed JSON reply or
 * the failure goes to the Callback. All account calls share /api.php and are told apart by their
 * type field, while parse posts to /parser.php without one.
 */
package com.SolriRel.roster.app;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The vendor's cloud API. Each call is a form POST whose "type" names the request; the answer is
 * JSON with a "status" (100 when it succeeded).
 */
public interface MccNetWorkingService {

	/**
	 * Asks about an account using only the email and password.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void checkUserExist(@Field("type") String type, @Field("email") String email,
			@Field("password") String password, Callback<JsonElement> callback);

	/**
	 * lastUpdate and versionDate are sent as plain strings, so the caller chooses their text
	 * format.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void getCompaniesFromCloud(@Field("type") String type, @Field("lastUpdate") String lastUpdate,
			@Field("userID") String userID, @Field("appVersion") String appVersion,
			@Field("platform") String platform, @Field("password") String password,
			@Field("versionDate") String versionDate, Callback<JsonElement> callback);

	/**
	 * Each update flag and getUserInfo travel together in one request; Retrofit leaves out any
	 * field whose argument is null, so callers can send only the flags they need.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void getInfoUser(@Field("type") String type, @Field("email") String email, @Field("userID") String userID,
			@Field("password") String password, @Field("appVersion") String appVersion,
			@Field("platform") String platform, @Field("updateCompanies") String updateCompanies,
			@Field("updateAirports") String updateAirports, @Field("updateMessages") String updateMessages,
			@Field("updateCrew") String updateCrew, @Field("updateCurrency") String updateCurrency,
			@Field("updateEvents") String updateEvents, @Field("updateSubscription") String updateSubscription,
			@Field("getUserInfo") String getUserInfo, @Field("company") String company,
			@Field("deviceID") String deviceID, @Field("events") String events, Callback<JsonElement> callback);

	/**
	 * Writes the whole profile in one request, including newPassword and every privacy setting; a
	 * null argument drops that field from the form.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void setUserInfo(@Field("type") String type, @Field("email") String email, @Field("userID") String userID,
			@Field("password") String password, @Field("appVersion") String appVersion,
			@Field("platform") String platform, @Field("firstName") String firstName,
			@Field("lastName") String lastName, @Field("employeeID") String employeeID,
			@Field("company") String company, @Field("rank") String rank, @Field("newPassword") String newPassword,
			@Field("profileEmail") String profileEmail, @Field("profilePhone") String profilePhone,
			@Field("profileLinkedIn") String profileLinkedIn, @Field("profileFacebook") String profileFacebook,
			@Field("city") String city, @Field("country") String country, @Field("gender") String gender,
			@Field("likes") String likes, @Field("about") String about,
			@Field("privacyProfilePicture") String privacyProfilePicture, @Field("privacyEmail") String privacyEmail,
			@Field("privacyPhoneNumber") String privacyPhoneNumber,
			@Field("privacyCountryAndCity") String privacyCountryAndCity, @Field("privacyDob") String privacyDob,
			@Field("privacyFacebook") String privacyFacebook, @Field("privacyLinkedIn") String privacyLinkedIn,
			@Field("privacyProfile") String privacyProfile, @Field("dateOfBirth") String dateOfBirth,
			@Field("monthOfBirth") String monthOfBirth, @Field("yearOfBirth") String yearOfBirth,
			@Field("shareAge") String shareAge, Callback<JsonElement> callback);

	/**
	 * image travels as a form string, so picture bytes must already be turned into text by the
	 * caller.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void uploadPofilePicture(@Field("type") String type, @Field("email") String email,
			@Field("uniqueID") String uniqueID, @Field("userID") String userID, @Field("password") String password,
			@Field("appVersion") String appVersion, @Field("platform") String platform,
			@Field("image") String image, Callback<JsonElement> callback);

	/**
	 * Carries only the caller's credentials and client details, with no field naming the picture.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void deleteProfilePicture(@Field("type") String type, @Field("email") String email,
			@Field("userID") String userID, @Field("password") String password,
			@Field("appVersion") String appVersion, @Field("platform") String platform,
			Callback<JsonElement> callback);

	/**
	 * ownerUserID and imageSize are sent beside the caller's own userID and password.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void getProfilePicture(@Field("type") String type, @Field("email") String email,
			@Field("userID") String userID, @Field("password") String password,
			@Field("appVersion") String appVersion, @Field("platform") String platform,
			@Field("imageSize") String imageSize, @Field("ownerUserID") String ownerUserID,
			Callback<JsonElement> callback);

	/**
	 * Sends the current password beside newPassword, and unlike most account calls it has no email
	 * field.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void updatePassword(@Field("type") String type, @Field("password") String password,
			@Field("userID") String userID, @Field("appVersion") String appVersion,
			@Field("platform") String platform, @Field("newPassword") String newPassword,
			Callback<JsonElement> callback);

	/**
	 * Needs only the type and email, with no password or user ID.
	 */
	@FormUrlEncoded
	@POST("/api.php")
	void resetPassword(@Field("type") String type, @Field("email") String email, Callback<JsonElement> callback);

	/** Turns roster pages into events. */
	@FormUrlEncoded
	@POST("/parser.php")
	void parse(@Field("userID") String userID, @Field("apiKey") String apiKey, @Field("email") String email,
			@Field("html") String html, @Field("baseURL") String baseURL, @Field("companyCode") String companyCode,
			@Field("crewType") String crewType, @Field("timeZone") String timeZone, @Field("utc") String utc,
			@Field("appVersion") String appVersion, @Field("deviceID") String deviceID,
			@Field("platform") String platform, @Field("password") String password,
			@Field("signIn") String signIn, @Field("signOut") String signOut, @Field("version") String version,
			Callback<JsonElement> callback);
}
