/*
 * Holds a profile returned by a social sign-on provider and carries it between components as a
 * Parcelable. The provider is parcelled by its enum name and the eight strings as one array, which
 * CREATOR reads back by position. getHash returns the MD5 of the social id followed directly by
 * the email.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import prilatia.net.optixapp.utilities.MD5;

/** The profile a social sign-on provider gave back, handed to the social login request. */
public class SocialLoginUserInfo implements Parcelable {
    public enum ProviderId {
        LINKEDIN(1);

        /**
         * This is the number getProviderId returns; LINKEDIN gives 1.
         */
        final int id;

        ProviderId(int id) {
            this.id = id;
        }
    }

    private final ProviderId providerId;
    private final String socialId, email, firstname, lastname, city, country, title, pictureUrl;

    public SocialLoginUserInfo(ProviderId providerId, String socialId, String email, String firstname, String lastname,
                               String city, String country, String title, String pictureUrl) {
        this.providerId = providerId;
        this.socialId = socialId;
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
        this.city = city;
        this.country = country;
        this.title = title;
        this.pictureUrl = pictureUrl;
    }

    public int getProviderId() {
        return providerId.id;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getEmail() {
        return email;
    }

    /** Lets the server check that the social id and email were sent together unchanged. */
    public String getHash() {
        // Java string concatenation turns a null socialId or email into the text "null" before
        // hashing.
        return MD5.md5(socialId + email);
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getTitle() {
        return title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The provider is written by its enum name, which ProviderId.valueOf reads back. A name
        // that matches no constant makes valueOf throw IllegalArgumentException.
        dest.writeString(providerId.name());
        // This array order is the contract with createFromParcel, which reads s[0] to s[7]; adding
        // a field means changing both sides.
        dest.writeStringArray(new String[]{socialId, email, firstname, lastname, city, country, title, pictureUrl});
    }

    public static final Creator<SocialLoginUserInfo> CREATOR = new Creator<SocialLoginUserInfo>() {
        @Override
        public SocialLoginUserInfo createFromParcel(Parcel in) {
            ProviderId provider = ProviderId.valueOf(in.readString());
            String[] s = in.createStringArray();
            // Positions map back in written order: s[0] is the social id, s[1] the email, and s[7]
            // the picture URL.
            return new SocialLoginUserInfo(provider, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7]);
        }

        @Override
        public SocialLoginUserInfo[] newArray(int size) {
            return new SocialLoginUserInfo[size];
        }
    };
}
