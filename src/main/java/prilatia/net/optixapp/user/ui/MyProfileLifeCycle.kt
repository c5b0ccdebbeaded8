/*
 * Defines the contract between the profile screen and its view model: the View is told what to
 * draw, and the ViewModel receives the screen's requests. The screen calls onViewAttached before
 * anything else and onViewDetached when it goes away. In MyProfileViewModel, every View call is
 * skipped while detached. Each edit ends, on success, by reading the profile again and handing it
 * to updateUserDetailListView or, for updateUserInfo, to updatedUserInfo.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment
import android.graphics.Bitmap
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail

interface MyProfileLifeCycle {
    interface View {
        fun updateUserDetailListView(profileInfo: MyProfileViewModel.ProfileInfo)
        fun updatedUserInfo(profileInfo: MyProfileViewModel.ProfileInfo)
        fun dismissDialog(dialog: DialogFragment?)
        fun finishWithError(error: String)
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun showError(code: Int, message: String, detail: String)
    }

    interface ViewModel {
        val user: User
        val hasChanged: Boolean
        fun onViewAttached(view: View)
        fun onViewDetached()
        fun getProfileInfo()
        fun updateUserInfo(name: String, surname: String, city: String, phone: String, company: String, title: String)
        fun updateExtendedUserProfile(userDetail: UserDetail)
        fun setCustomProperty(dialog: DialogFragment?, property: Property, value: String)
        fun setCustomProperty(dialog: DialogFragment?, property: Property, values: ArrayList<String>)
        fun updateHomeLocation(dialog: DialogFragment, userDetail: UserDetail, homeLocationId: Int)
        fun setProfilePic(bitmap: Bitmap?)
    }
}
