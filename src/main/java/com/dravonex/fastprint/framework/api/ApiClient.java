/*
 * Retrofit interface that lists the app's HTTP endpoints; each method returns a Call that the
 * caller runs with execute or enqueue. Form posts use @FormUrlEncoded fields, uploads use
 * @Multipart parts, and some calls send a @Body object through the configured converter. The
 * endpoints cover the user record, consents and terms, sign-in, profile, printers and print tasks,
 * wallet top-ups, credits and promotions, saved cards, drive menus, announcements, phone number
 * change, reCAPTCHA and TrueMoney.
 */
package com.dravonex.fastprint.framework.api;

import com.dravonex.fastprint.models.Announcement;
import com.dravonex.fastprint.models.AppUpdate;
import com.dravonex.fastprint.models.FormGroups;
import com.dravonex.fastprint.models.GetRecaptchaTokenForm;
import com.dravonex.fastprint.models.GetRecaptchaTokenResponse;
import com.dravonex.fastprint.models.PageDriveMenuItem;
import com.dravonex.fastprint.models.PrintForm;
import com.dravonex.fastprint.models.RequestUpdatePhoneNumberForm;
import com.dravonex.fastprint.models.SelectPromoForm;
import com.dravonex.fastprint.models.UserWalletPackage;
import com.dravonex.fastprint.models.UserWalletPackages;
import com.dravonex.fastprint.models.VerifyOTPUpdatePhoneNumberForm;
import com.dravonex.fastprint.models.data.Consent;
import com.dravonex.fastprint.models.data.Status;
import com.dravonex.fastprint.models.data.Term;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.dravonex.fastprint.models.data.credit.Credits;
import com.dravonex.fastprint.models.data.creditcard.CreditCards;
import com.dravonex.fastprint.models.data.printer.EstimateTime;
import com.dravonex.fastprint.models.data.printer.Printer;
import com.dravonex.fastprint.models.data.printer.Printers;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.models.data.printer.Tasks;
import com.dravonex.fastprint.models.data.promotion.Promotions;
import com.dravonex.fastprint.models.data.topup.TopUpPackages;
import com.dravonex.fastprint.models.data.user.User;
import com.dravonex.fastprint.models.promotion.PageHomePromotion;
import com.dravonex.fastprint.models.promotion.PagePromotionCode;
import com.dravonex.fastprint.models.promotion.PromotionCode;
import com.dravonex.fastprint.models.trueMoney.AuthForm;
import com.dravonex.fastprint.models.trueMoney.AuthResponse;
import com.dravonex.fastprint.models.trueMoney.AuthVerifyForm;
import com.dravonex.fastprint.models.trueMoney.GetPaymentCodeResponse;

import java.util.List;

import okhttp3.MultipartBody;

import melvonor.imagepdfcreator.model.Frames;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiClient {

    @GET("me")
    Call<User> getMe();

    //region common
    @FormUrlEncoded
    @POST("me/consents")
    Call<Status> acceptConsent(@Field("setVersion") int version);

    /**
     * Like acceptConsent above, this posts the accepted version number as the setVersion field,
     * here for the terms.
     */
    @FormUrlEncoded
    @POST("me/terms")
    Call<Status> acceptTerm(@Field("setVersion") int version);

    /**
     * The consent and term documents are read with these two GETs and accepted through the two
     * POSTs above.
     */
    @GET("consents")
    Call<Consent> getConsent();

    @GET("terms")
    Call<Term> getTerm();

    @GET("formGroups")
    Call<FormGroups> getFormGroups();
    //endregion common

    //region sign
    @FormUrlEncoded
    @POST("guest/signup")
    Call<SignInResponse> signUp(
            @Field("email") String email,
            @Field("displayName") String displayName,
            @Field("password") String password,
            @Field("platform") String platform,
            @Field("facebookId") String facebookId,
            @Field("lineId") String lineId,
            @Field("birthDate") String birthDate,
            @Field("gender") int gender,
            @Field("type") String type
    );

    /**
     * loginWithEmail, loginWithFacebook and loginWithLine all post to guest/login and differ only
     * in the fields they send: email and password, a token, or a lineId with a token. platform and
     * type go with each of them.
     */
    @FormUrlEncoded
    @POST("guest/login")
    Call<SignInResponse> loginWithEmail(
            @Field("email") String email,
            @Field("password") String password,
            @Field("platform") String platform,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST("guest/login")
    Call<SignInResponse> loginWithFacebook(
            @Field("token") String token,
            @Field("platform") String platform,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST("guest/login")
    Call<SignInResponse> loginWithLine(
            @Field("lineId") String lineId,
            @Field("token") String token,
            @Field("platform") String platform,
            @Field("type") String type
    );

    @POST("me/logout")
    Call<Status> logout();

    @FormUrlEncoded
    @POST("guest/password")
    Call<Status> forgotPassword(
            @Field("email") String email
    );

    /**
     * state goes into the query string, so "a" gives banners/print?state=a, and a null state
     * leaves the parameter out.
     */
    @GET("banners/print")
    Call<Promotions> getPrintBanners(
            @Query("state") String state
    );

    @GET("banners/home")
    Call<Promotions> getHomeBanners();

    /**
     * verifyOtp and requestOtp share me/verify: the GET with a phone number requests a code, and
     * this POST submits it. Retrofit skips null fields, so a null inviteCode is not sent.
     */
    @FormUrlEncoded
    @POST("me/verify")
    Call<Status> verifyOtp(
            @Field("otp") String otp,
            @Field("inviteCode") String inviteCode
    );

    @GET("me/verify")
    Call<Status> requestOtp(
            @Query("phoneNumber") String phoneNumber
    );
    //endregion sign

    //region profile
    @Multipart
    @PUT("me")
    Call<User> editProfilePicture(
            @Part MultipartBody.Part file
    );

    /**
     * Shares PUT me with editProfilePicture above, which sends a multipart file part instead of
     * form fields; gender is a primitive int, so it is always sent.
     */
    @FormUrlEncoded
    @PUT("me")
    Call<User> editProfile(
            @Field("displayName") String name,
            @Field("birthDate") String birthDate,
            @Field("gender") int gender
    );

    /**
     * Both the old and the new password travel in the form body.
     */
    @FormUrlEncoded
    @PUT("me/password")
    Call<Status> changePassword(
            @Field("oldPassword") String oldPassword,
            @Field("password") String password
    );

    /**
     * MyFirebaseInstanceIDService calls this whenever a new push token arrives while a user is
     * signed in.
     */
    @FormUrlEncoded
    @PUT("me/devices")
    Call<Status> registPush(
            @Field("token") String token
    );
    //endregion profile

    //region print
    @GET("printers")
    Call<Printers> getPrinters(
            @Query("nextPageId") String nextPageId,
            @Query("limit") int limit,
            @Query("q") String query,
            @Query("latitude") Double latitude,
            @Query("longitude") Double longitude,
            @Query("priceMono") Double priceMono,
            @Query("priceColor") Double priceColor
    );

    /**
     * The printerId is encoded into a single path segment, so a slash inside an id becomes %2F and
     * does not start a new segment.
     */
    @GET("printers/{printerId}")
    Call<Printer> getPrinter(
            @Path("printerId") String printerId
    );

    /**
     * Favorite and unfavorite use the same path and differ only by POST or DELETE.
     */
    @POST("printers/{id}/favorites")
    Call<Status> favoritePrinter(@Path("id") String printerID);

    @DELETE("printers/{id}/favorites")
    Call<Status> unFavoritePrinter(@Path("id") String printerID);

    /**
     * The Frames result type comes from the imagepdfcreator model package, not from this app's
     * models.
     */
    @GET("frames")
    Call<Frames> getFrame();

    /**
     * pages[] is sent as repeated fields, so the list ["1","3"] becomes pages[]=1&pages[]=3. The
     * int and boolean fields are primitives and are always present, while null strings such as
     * documentPassword are left out.
     */
    @FormUrlEncoded
    @POST("tasks")
    Call<Task> createTask(
            @Field("copies") int copy,
            @Field("pages[]") List<String> pages,
            @Field("contentType") String pageType,
            @Field("filename") String pdfPath,
            @Field("oriFilename") String pdfName,
            @Field("numberOfPages") int numOfPage,
            @Field("printerId") String printerId,
            @Field("paperSize") int paperSize,
            @Field("duplex") boolean duplex,
            @Field("pagePerSheet") String pagePerSheet,
            @Field("documentPassword") String password,
            @Field("upSideDown") boolean scanMethodSelect
    );

    /**
     * Only printerId is sent, so this can change nothing but the task's printer.
     */
    @FormUrlEncoded
    @PUT("tasks/{taskId}")
    Call<Task> updateTask(
            @Path("taskId") String taskId,
            @Field("printerId") String printerId
    );

    /**
     * This POST to the task itself sends the gateway name and the credit amount, which is always
     * present as a primitive float; a null cardId or promoId is dropped from the form.
     */
    @FormUrlEncoded
    @POST("tasks/{taskId}")
    Call<Task> payTaskWithPaymentMethod(
            @Path("taskId") String taskId,
            @Field("paymentGateway") String paymentMethod,
            @Field("credit") float useCredit,
            @Field("cardId") String cardId,
            @Field("promoId") String promoId
    );

    /**
     * The url is inserted unescaped because encoded is true, so "/abc/confirm" yields
     * tasks/abc/confirm. The value must begin with a slash, since the template has none between
     * tasks and {url}.
     */
    @FormUrlEncoded
    @POST("tasks{url}")
    Call<Task> confirmTask(
            @Path(value = "url", encoded = true) String url,
            @Field("transactionId") String transactionId
    );

    /**
     * This overload builds tasks/{taskId}/confirm itself and sends the Omise token with the save
     * flag.
     */
    @FormUrlEncoded
    @POST("tasks/{taskId}/confirm")
    Call<Task> confirmTask(
            @Path("taskId") String taskId,
            @Field("token") String omiseToken,
            @Field("save") boolean isSave
    );

    /**
     * The path tasks/{taskId}/print serves three verbs: DELETE for cancelTask, GET for an
     * EstimateTime, and POST for printTask with a PrintForm body.
     */
    @DELETE("tasks/{taskId}/print")
    Call<Status> cancelTask(
            @Path("taskId") String taskId
    );

    @GET("tasks/{taskId}/print")
    Call<EstimateTime> getPrintTask(
            @Path("taskId") String taskId
    );

    @POST("tasks/{taskId}/print")
    Call<Task> printTask(
            @Path("taskId") String taskId,
            @Body PrintForm printForm
    );

    /**
     * Paged with a nextPageId query value, as are the other list calls below that take one; a null
     * value leaves the parameter out.
     */
    @GET("me/tasks")
    Call<Tasks> getTasks(
            @Query("nextPageId") String nextPageId
    );

    @GET("tasks/{taskId}")
    Call<Task> getTask(
            @Path("taskId") String taskId
    );

    /**
     * The rating is always sent as an int, and a null comment is omitted.
     */
    @FormUrlEncoded
    @POST("tasks/{taskId}/rating")
    Call<Task> ratingTask(
            @Path("taskId") String taskId,
            @Field("rating") int rating,
            @Field("comment") String comment
    );

    @Multipart
    @POST("tasks/{taskId}/report")
    Call<Status> sendReport(
            @Path("taskId") String taskId,
            @Part("description") String description,
            @Part() List<MultipartBody.Part> file
    );
    //endregion

    //region wallet
    @GET("walletPayments")
    Call<UserWalletPackages> getWallets(
            @Query("nextPageId") String nextPageId
    );

    @GET("walletPackages")
    Call<TopUpPackages> getTopUpPackages();

    /**
     * Starts a top-up for a gateway and package id; a null bitazzaType is left out of the form.
     */
    @FormUrlEncoded
    @POST("walletPayments")
    Call<UserWalletPackage> requestTopUpPayment(
            @Field("paymentGateway") String paymentGateway,
            @Field("walletPackageID") String walletPackageID,
            @Field("bitazzaType") String bitazzaType
    );

    /**
     * Uses the same encoded suffix pattern as the url form of confirmTask, so "/xyz/confirm"
     * yields walletPayments/xyz/confirm.
     */
    @FormUrlEncoded
    @POST("walletPayments{url}")
    Call<UserWalletPackage> confirmWallet(
            @Path(value = "url", encoded = true) String url,
            @Field("transactionId") String transactionId
    );

    /**
     * The wallet counterpart of the Omise confirmTask, with the payment id in the path and the
     * token and save flag in the form.
     */
    @FormUrlEncoded
    @POST("walletPayments/{id}/confirm")
    Call<UserWalletPackage> confirmWalletWithOmise(
            @Path("id") String id,
            @Field("token") String omiseToken,
            @Field("save") boolean isSave
    );
    //endregion

    //region credit
    @GET("me/creditHistories")
    Call<Credits> getCreditHistory(
            @Query("type") int type,
            @Query("nextPageId") String nextPageId
    );

    /**
     * The point count is sent as a single int field.
     */
    @FormUrlEncoded
    @POST("me/redeem")
    Call<Status> redeem(
            @Field("point") int point
    );

    /**
     * A null promoCode leaves the filter out of the query string.
     */
    @GET("promos")
    Call<PagePromotionCode> getAllPromotionCode(
            @Query("promoCode") String promoCode
    );

    @GET("me/promos")
    Call<PagePromotionCode> fetchMyPromotions();

    @GET("promos/percentage")
    Call<PromotionCode> getPromotionCode();

    @POST("tasks/{taskId}/promo")
    Call<Task> selectPromoCode(
            @Path("taskId") String taskId,
            @Body SelectPromoForm selectPromoForm
    );

    /**
     * Sends the build number and the platform as query values.
     */
    @GET("appUpdate")
    Call<AppUpdate> getAppUpdate(
            @Query("buildNumber") int buildNumber,
            @Query("platform") String platform
    );
    //endregion credit

    //region credit card
    @GET("me/cards")
    Call<CreditCards> getCreditCards(
            @Query("nextPageId") String nextPageId
    );

    /**
     * Deletes one saved card, whose id goes in the path.
     */
    @DELETE("me/cards/{cardId}")
    Call<Status> deleteCreditCards(
            @Path("cardId") String cardId
    );
    //endregion credit card

    //region promotion
    @GET("promotions")
    Call<Promotions> getPromotions(
            @Query("nextPageId") String nextPageId,
            @Query("type") int type
    );
    //endregion promotion

    //region drive
    @GET("menu/prints")
    Call<PageDriveMenuItem> getDriveMenusPrint(
            @Query("platform") String platform
    );

    /**
     * Mirrors getDriveMenusPrint above, for the additionals menu.
     */
    @GET("menu/additionals")
    Call<PageDriveMenuItem> getDriveMenusAdditional(
            @Query("platform") String platform
    );
    //endregion drive

    //region status message
    @GET("me/announcement")
    Call<Announcement> getAnnouncement();

    @GET("home_promotions")
    Call<PageHomePromotion> getHomePromotions();
    //endregion status message

    //region change phone number
    @POST("me/requestChangePhoneNumber")
    Call<Status> requestChangePhoneNumber(
            @Body RequestUpdatePhoneNumberForm requestUpdatePhoneNumberForm
    );

    /**
     * Both phone number change steps send body objects rather than form fields.
     */
    @POST("me/verifyChangePhoneNumber")
    Call<Status> verifyChangePhoneNumber(
            @Body VerifyOTPUpdatePhoneNumberForm verifyOTPUpdatePhoneNumberForm
    );
    //endregion change phone number

    //region secure
    @POST("me/recaptcha")
    Call<GetRecaptchaTokenResponse> postGetRecaptchaToken(
            @Body GetRecaptchaTokenForm getRecaptchaTokenForm
    );
    //endregion secure

    //region true money
    @POST("{type}/{id}/tmnApply")
    Call<AuthResponse> applyTrueMoney(
            @Path("type") String type,
            @Path("id") String id,
            @Body AuthForm form
    );

    /**
     * Uses the same {type}/{id} prefix as applyTrueMoney above, so type "tasks" and id "42" give
     * tasks/42/tmnVerify.
     */
    @POST("{type}/{id}/tmnVerify")
    Call<GetPaymentCodeResponse> verifyTrueMoney(
            @Path("type") String type,
            @Path("id") String id,
            @Body AuthVerifyForm form
    );
    //endregion true money
}
