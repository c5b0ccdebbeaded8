/*
 * Holds user and member ids, their statuses and the terms flag.
 */
package prilatia.net.optixapp.dataModels;

public class UserStatus {
    public int userId;
    public int memberId;
    public int userStatus;
    public int memberStatus;
    public boolean userTermsOk;
}
