/*
 * Plain public fields with no Gson annotations. Unset numbers read 0 and unset strings read null.
 */
package io.carx.CarX.ui.settings;

/**
 * One referral of the account, filled by hand from the referral list: its id, who referred and who
 * was referred, when (epoch seconds), the referral level and the referred user's device count.
 */
public class referred_user_model {
    public String id;
    public String refer_by;
    public String refer_to;
    public long time;
    public int level;
    public int device_count;
}
