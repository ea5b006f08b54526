/*
 * Wraps every backend call of the app as a blocking method that builds a request, sends it through
 * the inherited httpManager to a path under BXC_PRE_BASE_URL, logs the raw reply and returns it as
 * a String. Most calls put their arguments in a JSONObject and send it as a UTF-8
 * "application/json" StringEntity. sendSms instead encrypts its JSON and URL-encodes it into a
 * query string, login sends RequestParams, and several calls send only a URL. Some JSON fields
 * come from the static ZZApplication.platSign and ZZApplication.qudao values, so those must be set
 * before such calls. The REQUEST_CODE_* integers and the broadcast action are exposed for callers
 * and are not read here.
 */
package com.quasarix.realtimetranslation.util.network;

import android.content.Context;

import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.AES;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.log.Logger;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.util.network.http.RequestParams;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Every request method blocks until httpManager returns. All but startPay and queryOrder let
 * HttpException reach the caller. Parsing the returned string is left to the caller.
 */
public class SealHttpAction extends BaseAction {


    /**
     * Every endpoint URL is built by appending a path such as "/user/register" to this prefix, so
     * changing it moves all calls at once.
     */
    public static final String BXC_PRE_BASE_URL = "https://translate-service.example:8099";
    /**
     * Public intent-action string for callers that send or receive this broadcast; no method in
     * this class uses it.
     */
    public static final String BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST = "com.quasarix.androidinforecover.BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST";


    /**
     * Set on every JSON StringEntity and passed again to httpManager.post alongside it, so the
     * body and the request header carry the same type.
     */
    private final String CONTENT_TYPE = "application/json";
    /**
     * Charset used to turn each JSON string into entity bytes; non-ASCII text such as translation
     * input relies on it.
     */
    private final String ENCODING = "utf-8";

    /**
     * Passed to the httpManager.post and get overloads that take a Context. The shorter post(url)
     * calls do not use it.
     */
    private Context mContext;


    private SharedPreferencesSettings sps;


    /**
     * Integer tags callers can use to tell replies apart; each value in this list is distinct, so
     * a new code must not reuse one already taken.
     */
    public static final int REQUEST_CODE_REGISTER = 67;
    public static final int REQUEST_CODE_CUSTOMER_AD = 52;
    public static final int REQUEST_CODE_LOGIN = 16;
    public static final int REQUEST_CODE_SEND_SMS = 65;
    public static final int REQUEST_CODE_QUERY = 64;
    public static final int REQUEST_CODE_USER_INFO = 4;
    public static final int REQUEST_CODE_ONE_KEY_LOGIN = 54;
    public static final int REQUEST_CODE_USER_CHANGE_INFO = 55;
    public static final int REQUEST_CODE_RECHARGES = 53;
    public static final int REQUEST_CODE_getPayTypeList = 56;
    public static final int REQUEST_CODE_PAY = 57;
    public static final int REQUEST_CODE_AD = 8;
    public static final int REQUEST_CODE_FORGOT_FIRST = 66;
    public static final int REQUEST_CODE_FORGOT = 68;


    public static final int REQUEST_CODE_aliEnhanceImageColor = 69;
    public static final int REQUEST_CODE_aliColorizeImage = 70;
    public static final int REQUEST_CODE_aliGenerateHumanAnimeStyleReq = 71;
    public static final int REQUEST_CODE_aliImageDealReq = 72;


    public static final int REQUEST_CODE_REMOVE_ACCOUNT = 73;


    public static final int REQUEST_CODE_TRANS_TXT = 80;
    public static final int REQUEST_CODE_TRANS_TXT_TTS = 81;
    public static final int REQUEST_CODE_LANGUAGE = 82;
    public static final int REQUEST_CODE_OCR = 83;
    public static final int REQUEST_CODE_VOICE_TRANS = 84;
    public static final int REQUEST_CODE_FILE_TRANS = 85;
    public static final int REQUEST_CODE_FILE_TRANS_QUERY = 86;


    public static final int REQUEST_CODE_STS = 98;
    public static final int REQUEST_CODE_checkBeforeAsrRealtime = 99;
    public static final int REQUEST_CODE_asrRealtimeResultSubmit = 100;


    public static final int REQUEST_CODE_AUDIO_2_TEXT = 101;


    /**
     * Stores the context for the context-taking httpManager calls; the superclass constructor
     * receives the same context first.
     */
    public SealHttpAction(Context context) {
        super(context);
        mContext = context;
        sps = new SharedPreferencesSettings(context);
    }



    /**
     * Sends userPhone and msgNo in the query string only, with no body, using the post(url)
     * overload. Example: scene 3 becomes "msgNo":"3" because the int is turned into a String
     * before it goes into the JSON.
     */
    public String sendSms(String userPhone, int scene) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("userPhone", userPhone);
            jo.put("msgNo", String.valueOf(scene));
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","sendSms input:" + jo.toString());

        // Encrypts the whole JSON text with AES and Base64-encodes it; the server must decrypt
        // with the same constant key string for the fields to be read.
        String input = AES.encryptToBase64(jo.toString(), "YOUR_AES_KEY_16B");


        // Base64 output can contain '+', '/' and '=', which a query string would misread;
        // URL-encoding turns them into "%2B", "%2F" and "%3D". If encoding throws, the unencoded
        // Base64 text is used as is.
        try {
            input = URLEncoder.encode(input, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","sendSms2 input:" + input);

        // The encoded ciphertext goes in as the single "data" parameter, so the URL length grows
        // with the phone number and message number.
        String url = BXC_PRE_BASE_URL + "/user/sendSms?data=" + input;
        String result = httpManager.post(url);
        Logger.e("xxx","sendSms output:" + result);
        return result;
    }



    /**
     * Unlike the JSON calls, sends userPhone, code and smsLsh as RequestParams entries. smsLsh
     * should be the value that the server's reply to sendSms supplied.
     */
    public String login(String code, String userPhone, String smsLsh) throws HttpException {

        RequestParams requestParams = new RequestParams();

        requestParams.put("userPhone", userPhone);
        requestParams.put("code", code);
        requestParams.put("smsLsh", smsLsh);

        String result = httpManager.post(mContext, BXC_PRE_BASE_URL + "/user/phoneLogin", requestParams);
        Logger.e("xxx","login output:" + result);
        return result;
    }

    /**
     * Builds a JSON body with all eight arguments plus two fixed fields and posts it to
     * /user/register. A JSONException leaves the object partly filled and the request is still
     * sent with the keys put so far.
     */
    public String register(String userPhone, String userPassword, String userName, String code, String smsLsh, String gender,String apkNo, String versionId) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("userName", userName);
            jo.put("userPhone", userPhone);
            jo.put("userPassword", userPassword);
            jo.put("smsLsh", smsLsh);
            jo.put("code", code);
            jo.put("versionId", versionId);
            jo.put("apkNo", apkNo);
            jo.put("gender", gender);
            // The "birthDay" key carries ZZApplication.qudao here, not a date; the server reads
            // whatever that static holds at call time.
            jo.put("birthDay", ZZApplication.qudao);
            // userPlat is always the literal "1" for this call.
            jo.put("userPlat",  "1");
        }catch (Exception e){
            e.printStackTrace();
        }

        // The same body-building steps repeat in every JSON method below: serialize, wrap in a
        // StringEntity with ENCODING, then tag it with CONTENT_TYPE. If the constructor throws,
        // sEntity stays null and is still handed to httpManager.post.
        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        // The content-type string is passed separately from the entity because this
        // httpManager.post overload takes both.
        String result = httpManager.post(mContext, BXC_PRE_BASE_URL + "/user/register", sEntity, CONTENT_TYPE);

        Logger.e("xxx","register output:" + result);

        return result;
    }


    /**
     * No body and no parameters; the reply depends only on what httpManager attaches to the
     * request, since nothing user-specific is added here.
     */
    public String getUserData() throws HttpException {

        String result = httpManager.post(BXC_PRE_BASE_URL + "/user/getUserData");
        Logger.e("xxx","getUserData output:" + result);
        return result;
    }



    /**
     * The only call that uses HTTP GET. The key is platSign and qudao joined by an underscore,
     * e.g. platSign "p1" and qudao "c2" give switchKey=p1_c2.
     */
    public String getAppAd() throws HttpException {
        String url = BXC_PRE_BASE_URL + "/task/appSwitch?switchKey=" + ZZApplication.platSign + "_" + ZZApplication.qudao;
        // The two null arguments mean no extra parameters and no extra headers are supplied by
        // this method.
        String result = httpManager.get(mContext, url, null, null);
        Logger.e("xxx","getAppAd output:" + result);
        return result;
    }



    /**
     * Plain POST with an empty body; the reply is returned unparsed for the caller to read.
     */
    public String getPaySpecs() throws HttpException {

        String result = httpManager.post(BXC_PRE_BASE_URL + "/pay/getPaySpecs");
        Logger.e("xxx","getPaySpecs output:" + result);
        return result;
    }



    /**
     * apkNo goes in the query string and comes from ZZApplication.platSign, not from an argument.
     */
    public String getBannerList() throws HttpException {
        String url = BXC_PRE_BASE_URL + "/config/getBannerList?apkNo=" + ZZApplication.platSign;

        String result = httpManager.post(url);
        Logger.e("xxx","getBannerList output:" + result);
        return result;
    }



    /**
     * Logs apkNo, ymAppKey and versionId before sending, then posts the five-field JSON body to
     * /user/quickLogin.
     */
    public String quickLogin(String apkNo, String token, String ymAppKey, String versionId) throws HttpException {
        Logger.e("xxx","quickLogin appNo:" + apkNo);
        Logger.e("xxx","quickLogin ymAppKey:" + ymAppKey);
        Logger.e("xxx","quickLogin versionId:" + versionId);

        JSONObject jo = new JSONObject();
        try {
            jo.put("apkNo", apkNo);
            jo.put("token", token);
            jo.put("ymAppKey", ymAppKey);
            jo.put("versionId", versionId);
            // The key is "birthday" in lower case here, while register and updateUserData use
            // "birthDay"; the server matches keys exactly, so spellings must stay as they are.
            jo.put("birthday", ZZApplication.qudao);
        }catch (Exception e){
            e.printStackTrace();
        }

        String body = jo.toString();
        StringEntity sEntity = null;

        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext, BXC_PRE_BASE_URL + "/user/quickLogin", sEntity, CONTENT_TYPE);
        Logger.e("xxx","quickLogin output:" + result);
        return result;
    }



    /**
     * Sends the four profile fields as given; a null argument is put into the JSONObject the way
     * JSONObject.put handles null, not skipped by this code.
     */
    public String updateUserData(String userName, String gender, String birthday, String userUrl) throws HttpException {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userName", userName);
            jo.put("gender", gender);
            jo.put("birthDay", birthday);
            jo.put("userUrl", userUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","updateUserData input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/user/updateUserData", sEntity, CONTENT_TYPE);

        Logger.e("xxx","updateUserData output:" + result);

        return result;
    }



    /**
     * Empty-body POST like getPaySpecs; the caller chooses a configId from this reply before
     * startPay.
     */
    public String getPayTypeList() throws HttpException {

        String result = httpManager.post(BXC_PRE_BASE_URL + "/pay/getPayTypeList");
        Logger.e("xxx","getPayTypeList output:" + result);
        return result;
    }



    /**
     * Does not declare HttpException. A failed request is caught below, so the caller gets null
     * and must check for it before parsing.
     */
    public String startPay(String specsId, String configId, String body, String returnUrl){

        JSONObject jo = new JSONObject();
        try {
            jo.put("specsId", specsId);
            jo.put("configId", configId);
            jo.put("body", body);
            jo.put("returnUrl", returnUrl);
            // thirdNo carries ZZApplication.qudao, so orders are tagged with the same value
            // register and quickLogin send.
            jo.put("thirdNo", ZZApplication.qudao);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","startPay input:" + jo.toString());

        String bodyData = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(bodyData, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = null;

        // Catching here is what turns a network or HTTP failure into the null return; the log line
        // below then prints "null".
        try {
            result = httpManager.post(mContext, BXC_PRE_BASE_URL + "/pay/unifiedOrder", sEntity, CONTENT_TYPE);
        } catch (HttpException e) {
            e.printStackTrace();
        }

        Logger.e("xxx","startPay output:" + result);

        return result;
    }



    /**
     * Same pattern as startPay: one outTradeNo field, failures caught, null returned on
     * HttpException.
     */
    public String queryOrder(String outTradeNo){
        JSONObject jo = new JSONObject();
        try {
            jo.put("outTradeNo", outTradeNo);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","queryOrder input:" + jo.toString());

        String bodyData = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(bodyData, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = null;

        try {
            result = httpManager.post(mContext, BXC_PRE_BASE_URL + "/pay/queryOrder", sEntity, CONTENT_TYPE);
        } catch (HttpException e) {
            e.printStackTrace();
        }

        Logger.e("xxx","queryOrder output:" + result);

        return result;
    }

    /**
     * Password login posted as JSON; the key is "passWord" and the app id goes under "appNo", not
     * "apkNo" as in register.
     */
    public String login2(String userPhone, String passWord) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("userPhone", userPhone);
            jo.put("passWord", passWord);
            // appNo comes from ZZApplication.platSign, so it must be set before this call.
            jo.put("appNo", ZZApplication.platSign);
        }catch (Exception e){
            e.printStackTrace();
        }

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/user/userPhoneLogin", sEntity, CONTENT_TYPE);

        Logger.e("xxx","login2 output:" + result);

        return result;
    }



    /**
     * Resets the password with an SMS code. The new password goes under "newPassword", and smsCode
     * under "code", the same key register uses.
     */
    public String forgotPasswordWithoutLogin(String userPhone, String passWord, String smsCode, String smsLsh) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("userPhone", userPhone);
            jo.put("newPassword", passWord);
            jo.put("smsLsh", smsLsh);
            jo.put("code", smsCode);
            jo.put("appNo", ZZApplication.platSign);
        }catch (Exception e){
            e.printStackTrace();
        }

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/user/resetPwd", sEntity, CONTENT_TYPE);

        Logger.e("xxx","forgotPasswordWithoutLogin output:" + result);

        return result;
    }



    /**
     * Sends only the new password under "passWord"; no phone or SMS code is included, so the
     * server must know the user from the request itself.
     */
    public String updatePwd(String passWord) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("passWord", passWord);
        }catch (Exception e){
            e.printStackTrace();
        }

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/user/updatePwd", sEntity, CONTENT_TYPE);

        Logger.e("xxx","updatePwd output:" + result);

        return result;
    }



    /**
     * Sends an image URL and mode to /peiyin/aliOCR; the image must already be reachable at
     * imgUrl, since no image bytes are uploaded.
     */
    public String imageOcr(String imgUrl, String mode) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("imgUrl", imgUrl);
            jo.put("mode", mode);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","imageOcr input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/peiyin/aliOCR", sEntity, CONTENT_TYPE);

        Logger.e("xxx","imageOcr output:" + result);

        return result;
    }



    /**
     * The three image methods share one pattern: an image URL, optional format fields and a fixed
     * "action" string naming the operation, each posted to its own /image/ path.
     */
    public String aliEnhanceImageColor(String imageURL, String outputFormat, String mode) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("imageURL", imageURL);
            jo.put("outputFormat", outputFormat);
            jo.put("mode", mode);
            // The action string is fixed per method, so the same imageURL sent to another method
            // asks for a different operation.
            jo.put("action", "EnhanceImageColor");
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","aliEnhanceImageColor input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/image/aliEnhanceImageColor", sEntity, CONTENT_TYPE);

        Logger.e("xxx","aliEnhanceImageColor output:" + result);

        return result;
    }



    /**
     * Like aliEnhanceImageColor but without a mode field and with action
     * "GenerateHumanAnimeStyle".
     */
    public String aliGenerateHumanAnimeStyleReq(String imageURL, String outputFormat) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("imageURL", imageURL);
            jo.put("outputFormat", outputFormat);
            jo.put("action", "GenerateHumanAnimeStyle");
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","aliEnhanceImageColor input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/image/aliGenerateHumanAnimeStyle", sEntity, CONTENT_TYPE);

        Logger.e("xxx","aliEnhanceImageColor output:" + result);

        return result;
    }

    /**
     * Takes only the image URL; action "ColorizeImage" is added so the server knows the operation.
     */
    public String aliColorizeImage(String imageURL) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("imageURL", imageURL);
            jo.put("action", "ColorizeImage");
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","aliColorizeImage input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/image/aliColorizeImage", sEntity, CONTENT_TYPE);

        Logger.e("xxx","aliColorizeImage output:" + result);

        return result;
    }



    /**
     * Identifies the account only by the userPhone argument in the body.
     */
    public String removeAccount(String userPhone) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("userPhone", userPhone);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","removeAccount input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/user/removeAccount", sEntity, CONTENT_TYPE);

        Logger.e("xxx","removeAccount output:" + result);

        return result;
    }



    /**
     * Sends txt unchanged, line breaks included, to the same /fanyi/transText path that
     * translateText uses.
     */
    public String translateTextForConversation(String txt, String from, String to) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("txt", txt);
            jo.put("from", from);
            jo.put("to", to);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","translateText input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/fanyi/transText", sEntity, CONTENT_TYPE);

        Logger.e("xxx","translateText output:" + result);

        return result;
    }



    /**
     * Same endpoint and fields as translateTextForConversation, but line breaks are flattened
     * first. A null txt throws NullPointerException, which the catch below absorbs, so the body
     * goes out without any keys.
     */
    public String translateText(String txt, String from, String to) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            // Each "\r" and each "\n" becomes one space, so "a\r\nb" is sent as "a  b" with two
            // spaces and line count is lost.
            jo.put("txt", txt.replaceAll("\\r", " ").replaceAll("\\n", " "));
            jo.put("from", from);
            jo.put("to", to);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","translateText input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/fanyi/transText", sEntity, CONTENT_TYPE);

        Logger.e("xxx","translateText output:" + result);

        return result;
    }



    /**
     * voice is put in the JSON as a string, so audio must already be text-encoded by the caller;
     * format, from and to travel beside it.
     */
    public String voiceTrans(String voice, String format, String from, String to) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("voice", voice);
            jo.put("format", format);
            jo.put("from", from);
            jo.put("to", to);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","voiceTrans input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/fanyi/voiceTrans", sEntity, CONTENT_TYPE);

        Logger.e("xxx","voiceTrans output:" + result);

        return result;
    }



    /**
     * The keys here are snake_case ("input_content", "out_format"), unlike the camelCase keys of
     * the other calls, and must match the server exactly.
     */
    public String fileTrans(String inputContent, String inputFormat, String inputFilename, String outFormat, String from, String to) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            // inputContent is embedded whole in the JSON string, so the request body size grows
            // with the file content.
            jo.put("input_content", inputContent);
            jo.put("input_format", inputFormat);
            jo.put("input_filename", inputFilename);
            jo.put("out_format", outFormat);
            jo.put("from", from);
            jo.put("to", to);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","fileTrans input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/fanyi/fileTrans", sEntity, CONTENT_TYPE);

        Logger.e("xxx","fileTrans output:" + result);

        return result;
    }



    /**
     * Sends one "text" field, presumably something a fileTrans reply supplied, to
     * /fanyi/fileTransQuery; the caller supplies that value.
     */
    public String fileTransQuery(String text) throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("text", text);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","fileTransQuery input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/fanyi/fileTransQuery", sEntity, CONTENT_TYPE);

        Logger.e("xxx","fileTransQuery output:" + result);

        return result;
    }



    /**
     * Sends platNo twice, once in the query string and once in the JSON body, both from
     * ZZApplication.platSign.
     */
    public String getTencentFederationToken() throws HttpException {
        String url = BXC_PRE_BASE_URL + "/task/getTencentFederationToken?platNo=" + ZZApplication.platSign;

        JSONObject jo = new JSONObject();
        try {
            jo.put("platNo", ZZApplication.platSign);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","getTencentFederationToken input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = httpManager.post(mContext,url, sEntity, CONTENT_TYPE);

        Logger.e("xxx","getTencentFederationToken output:" + result);

        return result;
    }



    /**
     * Posts only platNo and returns the reply; unlike startPay, HttpException propagates, so the
     * null initialization is always replaced when this returns normally.
     */
    public String checkBeforeAsrRealtime() throws HttpException {

        JSONObject jo = new JSONObject();
        try {
            jo.put("platNo", ZZApplication.platSign);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","checkBeforeAsrRealtime input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = null;

        result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/asrRealtime/checkBeforeAsrRealtime", sEntity, CONTENT_TYPE);

        Logger.e("xxx","checkBeforeAsrRealtime output:" + result);

        return result;
    }



    /**
     * Logs the plain timeMills value, then sends it encrypted under "totalTime" to
     * /asrRealtime/asrRealtimeResultSubmit.
     */
    public String asrRealtimeResultSubmit(String timeMills) throws HttpException{
        Logger.e("xxx","asrRealtimeResultSubmit timeMills:" + timeMills);
        // The time value is AES-encrypted and Base64-encoded with the same constant key string
        // sendSms uses, and goes into the JSON body without URL-encoding.
        String timeMills2 = AES.encryptToBase64(timeMills, "YOUR_AES_KEY_16B");

        JSONObject jo = new JSONObject();
        try {
            jo.put("totalTime", timeMills2);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("xxx","asrRealtimeResultSubmit input:" + jo.toString());

        String body = jo.toString();
        StringEntity sEntity = null;
        try{
            sEntity = new StringEntity(body, ENCODING);
            sEntity.setContentType(CONTENT_TYPE);
        } catch (Exception e){
            e.printStackTrace();
        }

        String result = null;

        result = httpManager.post(mContext,BXC_PRE_BASE_URL + "/asrRealtime/asrRealtimeResultSubmit", sEntity, CONTENT_TYPE);

        Logger.e("xxx","asrRealtimeResultSubmit output:" + result);

        return result;
    }
}
