/*
 * Holds the logged-in user's profile, balances, VIP data and branding id, each mirrored between a
 * public field and the "USER" key-value store. setUser copies a whole User through the individual
 * setters and ends with setOemId, which also passes the chosen id to OemManager. setUser(null) or
 * clear() wipes the store. Getters reload a field from the store when it is empty, or zero for
 * numeric fields, so a value that really is 0 is read again on each call.
 */
package app.account;

import android.text.TextUtils;

import app.log.util.KeyValueCache;
import app.media.util.AppContext;

import com.beltatra.tici.module.bean.User;

public class UserSession {

    /**
     * Created lazily by getInstance and reset to null by clear().
     */
    public static UserSession sInstance;
    public KeyValueCache prefs;

    public String img, pass, phone, userId;

    public int vip;
    public String vipExpire;
    public String vipText;
    public String vipDesc;
    public float money;
    public float moneyAll;
    public String superUserId;
    public String openId;
    public String wxNickname;
    public float reward, reward2, reward3, reward4;

    /**
     * Set by setOemId, which also stores it in OemManager.
     */
    public String oemId;

    /**
     * Double-checked creation of the single shared instance.
     */
    public static UserSession getInstance() {
        if (sInstance == null) {
            synchronized (UserSession.class) {
                if (sInstance == null) {
                    sInstance = new UserSession();
                }
            }
        }
        return sInstance;
    }

    public void setMoney(float money) {
        this.money = money;
        getPrefs().putFloat("money", money);
    }

    public void setMoneyAll(float moneyAll) {
        this.moneyAll = moneyAll;
        getPrefs().putFloat("moneyAll", moneyAll);
    }

    /**
     * Written only to the store; this class has no field or getter for it.
     */
    public void setNickname(String nickname) {
        getPrefs().putString("nickname", nickname);
    }

    /**
     * Takes the first argument found in OemManager.oemIds, checking user_id, then super_id, then
     * super_id2, and uses "2653" when none match. For example, ("100", "6555", "7338") gives
     * "6555" and ("100", null, "") gives "2653"; the default "0" is never chosen here.
     */
    public void setOemId(String user_id, String super_id, String super_id2) {
        String oemId = filterOemId(user_id);
        if (TextUtils.isEmpty(oemId)) {
            oemId = filterOemId(super_id);
        }
        if (TextUtils.isEmpty(oemId)) {
            oemId = filterOemId(super_id2);
        }
        if (TextUtils.isEmpty(oemId)) {
            // 如果并没有帐户对应的oemId则使用默认的
            oemId = "2653";
        }
        this.oemId = oemId;
        getPrefs().putString("oemId", this.oemId);
        // Also updates OemManager so getCurrentOemDetail follows the account; the launcher icon is
        // not refreshed here.
        OemManager.getInstance().setOemId(this.oemId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
        getPrefs().putString("openId", openId);
    }

    public void setPass(String pass) {
        this.pass = pass;
        getPrefs().putString("pass", pass);
    }

    public void setPhone(String phone) {
        this.phone = phone;
        getPrefs().putString("phone", phone);
    }

    public void setReward(float reward) {
        this.reward = reward;
        getPrefs().putFloat("reward", reward);
    }

    public void setReward2(float reward2) {
        this.reward2 = reward2;
        getPrefs().putFloat("reward2", reward2);
    }

    public void setReward3(float reward3) {
        this.reward3 = reward3;
        getPrefs().putFloat("reward3", reward3);
    }

    public void setReward4(float reward4) {
        this.reward4 = reward4;
        getPrefs().putFloat("reward4", reward4);
    }

    public void setSuperUserId(String superUserId) {
        this.superUserId = superUserId;
        getPrefs().putString("superUserId", superUserId);
    }

    public void setTime(String time) {
        getPrefs().putString("time", time);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        getPrefs().putString("userId", userId);
    }

    public void setVip(int vip) {
        this.vip = vip;
        getPrefs().putInt("vip", vip);
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
        getPrefs().putString("vipDesc", vipDesc);
    }

    public void setVipExpire(String vipExpire) {
        this.vipExpire = vipExpire;
        getPrefs().putString("vipExpire", vipExpire);
    }

    public void setVipText(String vipText) {
        this.vipText = vipText;
        getPrefs().putString("vipText", vipText);
    }

    public void setWxAuthTime(String time) {
        getPrefs().putString("wxAuthTime", time);
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
        getPrefs().putString("wxNickname", wxNickname);
    }

    /**
     * 退出清空登录用户信息
     */
    public void clear() {
        // Clears the store first, then drops the singleton so the next getInstance starts with
        // empty fields instead of the previous user's cached values.
        setUser(null);
        sInstance = null;
    }

    /**
     * Exact string match against OemManager.oemIds; a null, empty or unlisted id gives "", which
     * setOemId treats as no match.
     */
    public final String filterOemId(String oemId) {
        String result = "";
        for (String item : OemManager.oemIds) {
            if (item.equals(oemId)) {
                result = oemId;
                break;
            }
        }
        return result;
    }

    public String getImg() {
        if (TextUtils.isEmpty(img)) {
            img = getPrefs().getString("img", "");
        }
        return img;
    }

    public float getMoney() {
        // Zero doubles as "not loaded", so a stored balance of 0 is read from the store on every
        // call.
        if (money == 0) {
            money = getPrefs().getFloat("money", 0);
        }
        return money;
    }

    public float getMoneyAll() {
        if (moneyAll == 0) {
            moneyAll = getPrefs().getFloat("moneyAll", 0);
        }
        return moneyAll;
    }

    public String getOpenId() {
        if (TextUtils.isEmpty(openId)) {
            openId = getPrefs().getString("openId", "");
        }
        return openId;
    }

    public String getPass() {
        if (TextUtils.isEmpty(pass)) {
            pass = getPrefs().getString("pass", "");
        }
        return pass;
    }

    public String getPhone() {
        if (TextUtils.isEmpty(phone)) {
            phone = getPrefs().getString("phone", "");
        }
        return phone;
    }

    public float getReward() {
        if (reward == 0) {
            reward = getPrefs().getFloat("reward", 0);
        }
        return reward;
    }

    public float getReward2() {
        if (reward2 == 0) {
            reward2 = getPrefs().getFloat("reward2", 0);
        }
        return reward2;
    }

    public float getReward3() {
        if (reward3 == 0) {
            reward3 = getPrefs().getFloat("reward3", 0);
        }
        return reward3;
    }

    public float getReward4() {
        if (reward4 == 0) {
            reward4 = getPrefs().getFloat("reward4", 0);
        }
        return reward4;
    }

    public final KeyValueCache getPrefs() {
        if (prefs == null) {
            prefs = new KeyValueCache(AppContext.getAppContext(), "USER");
        }
        return prefs;
    }

    public String getSuperUserId() {
        if (TextUtils.isEmpty(superUserId)) {
            // Defaults to "0" when never stored.
            superUserId = getPrefs().getString("superUserId", "0");
        }
        return superUserId;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = getPrefs().getString("userId", "");
        }
        return userId;
    }

    public int getVip() {
        // A VIP level of 0 counts as not loaded and is read again from the store each call.
        if (vip == 0) {
            vip = getPrefs().getInt("vip", 0);
        }
        return vip;
    }

    public String getVipDesc() {
        if (TextUtils.isEmpty(vipDesc)) {
            vipDesc = getPrefs().getString("vipDesc", "");
        }
        return vipDesc;
    }

    public String getVipExpire() {
        if (TextUtils.isEmpty(vipExpire)) {
            vipExpire = getPrefs().getString("vipExpire", "");
        }
        return vipExpire;
    }

    public String getVipText() {
        if (TextUtils.isEmpty(vipText)) {
            vipText = getPrefs().getString("vipText", "");
        }
        return vipText;
    }

    public String getWxNickname() {
        if (TextUtils.isEmpty(wxNickname)) {
            wxNickname = getPrefs().getString("wxNickname", "");
        }
        return wxNickname;
    }

    /**
     * 保存用户信息
     *
     * @param user 为空时清空用户信息
     */
    public void setUser(User user) {
        // setOemId runs last and takes the ids directly from the User argument, not from the
        // fields set just above.
        if (user != null) {
            setImg(user.getImg());
            setNickname(user.getNickname());
            setPass(user.getPass());
            setPhone(user.getPhone());
            setTime(user.getTime());
            setUserId(user.getUserId());
            setVip(user.getVip());
            setVipExpire(user.getVipExpire());
            setVipText(user.getVipText());
            setVipDesc(user.getVipDesc());
            setMoney(user.getMoney());
            setMoneyAll(user.getMoneyAll());
            setSuperUserId(user.getSuperUserId());
            setAppId(user.getAppId());
            setOpenId(user.getOpenId());
            setWxAuthTime(user.getWxAuthTime());
            setWxNickname(user.getWxNickname());
            setAlName(user.getAlName());
            setAlUsername(user.getAlUsername());
            setReward(user.getReward());
            setReward2(user.getReward2());
            setReward3(user.getReward3());
            setReward4(user.getReward4());
            setOemId(user.getUserId(), user.getSuperUserId(), user.getSuperUserId2());
        } else {
            // Clears only the store; the fields keep their values until clear() drops the instance
            // or setters overwrite them.
            getPrefs().clear();
        }
    }

    public void setAlName(String alName) {
        getPrefs().putString("alName", alName);
    }

    /**
     * Read from the store on every call; no field caches it.
     */
    public String getAlUsername() {
        return getPrefs().getString("alUsername", "");
    }

    public void setAlUsername(String alUsername) {
        getPrefs().putString("alUsername", alUsername);
    }

    public void setAppId(String appId) {
        getPrefs().putString("appId", appId);
    }

    public void setImg(String img) {
        this.img = img;
        getPrefs().putString("img", img);
    }

}
