package com.weltetra.wslib.net;

import com.weltetra.wslib.LoginUtils;

import kotlin.Unit;

/**
 * The app's backend settings and sign-in state. The app extends it (through BaseConfig), and the
 * object registers itself as {@link #instance} when it is made, so BaseApp.initApp finds it before
 * {@link #initData()} runs. Written in Java so Kotlin callers may use both the property form
 * ({@code instance}, {@code isLogin}, {@code userId = ...}) and the call form.
 */
public abstract class NetConfig {
    private static final String STORE = "net_config";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_INTERIM_TOKEN = "interim_token";
    private static final String KEY_EXT = "ext";

    public static NetConfig instance;

    public static NetConfig getInstance() {
        return instance;
    }

    /**
     * The backend address when no config supplies one: the system property "wslib.base.url", or
     * the stand-in server's default port on this machine.
     */
    public static String defaultBaseUrl() {
        String url = System.getProperty("wslib.base.url");
        return url == null || url.isEmpty() ? "http://127.0.0.1:8787/" : url;
    }

    private String token;
    private String userId;
    private String interimToken;
    private String ext;

    protected NetConfig() {
        instance = this;
    }

    /** The app's id at the backend, sent with every request. */
    public abstract int appId();

    /** The distribution channel, sent with every request. */
    public abstract String channelId();

    public String baseUrl() {
        return defaultBaseUrl();
    }

    /**
     * Restores the stored sign-in state. A signed-in user's details are fetched again, so vipInfo
     * and userData are filled after a restart.
     */
    public void initData() {
        MMKVUtils.Store store = MMKVUtils.INSTANCE.with(STORE);
        token = store.string(KEY_TOKEN);
        userId = store.string(KEY_USER_ID);
        interimToken = store.string(KEY_INTERIM_TOKEN);
        ext = store.string(KEY_EXT);
        if (isLogin()) {
            LoginUtils.INSTANCE.getUserInfo(null, data -> Unit.INSTANCE);
        }
    }

    public boolean isLogin() {
        return token != null && !token.isEmpty();
    }

    /** The signed-in user's token, null when signed out. */
    public String getToken() {
        return token;
    }

    public String userId() {
        return userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        MMKVUtils.INSTANCE.with(STORE).put(KEY_USER_ID, userId);
    }

    /** The visitor's token, used for requests while nobody is signed in. */
    public String getInterimToken() {
        return interimToken;
    }

    public void setInterimToken(String interimToken) {
        this.interimToken = interimToken;
        MMKVUtils.INSTANCE.with(STORE).put(KEY_INTERIM_TOKEN, interimToken);
    }

    /** The signed-in user's details as JSON. */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
        MMKVUtils.INSTANCE.with(STORE).put(KEY_EXT, ext);
    }

    public void setTokenAndUserId(String token, String userId) {
        this.token = token;
        MMKVUtils.INSTANCE.with(STORE).put(KEY_TOKEN, token);
        setUserId(userId);
    }

    public void logout() {
        token = null;
        MMKVUtils.INSTANCE.with(STORE).remove(KEY_TOKEN);
        setUserId(null);
        setExt(null);
    }
}
