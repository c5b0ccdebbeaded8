/*
 * Runs the member's own profile screen. It shows a header cell with name and email and a round
 * profile image with an add badge, then asks the view model for profile details. Through the
 * MyProfileLifeCycle.View callbacks the view model hands back data, and the RecyclerView is
 * rebuilt from standard fields and visible custom properties. Tapping a row opens a text, radio,
 * multi-select or date dialog; the result comes back through the matching callback and is routed
 * by dialog type or id to a view model update. Photo picks pass through
 * PhotoPickerActivityDelegate and onActivityResult before reaching setProfilePic, and going back
 * returns the user plus change flags to the caller.
 */
package prilatia.net.optixapp.user.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.util.Calendar

import javax.inject.Inject

import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate
import prilatia.net.optixapp.activities.more.FlexSearchActivity
import prilatia.net.optixapp.adapters.CustomPropertyItem
import prilatia.net.optixapp.adapters.FooterItem
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter
import prilatia.net.optixapp.adapters.PropertyItem
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.ProfileOptions.Companion.ProfileItemType
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.PropertyGroup
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.getSelectedProperty
import prilatia.net.optixapp.feed.ui.FullscreenImageActivity
import prilatia.net.optixapp.fragments.Dialogs.CustomDatePickerDialog
import prilatia.net.optixapp.fragments.Dialogs.RadioListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.SelectionListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.createCustomPropertyTextInputDialog
import prilatia.net.optixapp.fragments.Dialogs.createRadioListDialog
import prilatia.net.optixapp.fragments.Dialogs.createSelectionListDialog
import prilatia.net.optixapp.fragments.Dialogs.createTextInputDialog
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Dialogs
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.analytics.AmplitudeAnalytics
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.CircleView

/**
 * Implements every dialog callback interface so that dialogs created through fragmentManager
 * report their results straight to this activity.
 */
class MyProfileActivity : GenericActivity(),
    TextInputDialogFragment.TextInputDialogInterface, RadioListDialogFragment.RadioListDialogInterface,
    SelectionListDialogFragment.SelectionListDialogInterface,
    DatePickerDialog.OnDateSetListener, MyProfileLifeCycle.View,
    ProfileOptionsAdapter.ProfileOptionEvents {

    /**
     * Filled by the appComponent injection in onCreate, which must run before the view model is
     * built because the view model receives this repository.
     */
    @Inject
    lateinit var userRepository: UserRepository

    /**
     * Injected together with userRepository and likewise passed into the view model constructor.
     */
    @Inject
    lateinit var venueRepository: VenueRepository

    /**
     * Set only in showAttachedPicture; when non-null, createReturnIntent adds the
     * profileImageChanged flag.
     */
    private var photoImageUri: Uri? = null
    /**
     * Null until the first updateUserDetailListView; handlers that edit extended fields return
     * early while it is still null.
     */
    private var userDetail: UserDetail? = null
    /**
     * Copied onto each new ProfileOptionsAdapter that updateUserDetailListView creates.
     */
    private var skillsEditted: Boolean = false
    /**
     * Replaced on every list refresh and used by the dialog callbacks to find which custom
     * property a dialog belongs to; while it is empty, those lookups find nothing.
     */
    private var customPropertyGroups: List<PropertyGroup> = listOf()

    /**
     * Assigned in onCreate; anything that reads viewModel.user before that assignment would throw
     * for an uninitialised lateinit.
     */
    private lateinit var viewModel: MyProfileLifeCycle.ViewModel
    /**
     * Handles camera and gallery picks and gets every OK activity result; it is released in
     * onDestroy.
     */
    private val photoDelegate = PhotoPickerActivityDelegate()
    private lateinit var adapter: ProfileOptionsAdapter
    private lateinit var listView: RecyclerView
    private lateinit var profileCircleImageView: CircleImageView
    /**
     * Holds the most recently opened date dialog, and onDateSet matches its label and dialogId
     * against the custom properties to find which one was edited.
     */
    var datePickerDialog: CustomDatePickerDialog? = null

    /**
     * The getter builds a new listener on each read, so the name and email views each get their
     * own instance; the dialog's result comes back to onReturnText with DETAIL_USER_FULLNAME.
     */
    private val onFullNameClickListener: View.OnClickListener
        get() = View.OnClickListener {
            val title = "Change your name"
            val message = "Please enter a first name and last name"
            fragmentManager.createTextInputDialog(title, message, viewModel.user.fullName,
                DETAIL_USER_FULLNAME, false)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        requireVenueInfo = true // Load venue info
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        // Injection must come before the view model is constructed below, since the lateinit
        // repositories are passed into it.
        PrilatiaApplication.appComponent(this).inject(this)
        val app = PrilatiaApplication.instance(this)

        // Setup view model and attach
        viewModel = MyProfileViewModel(app, APIAuthService.getMemberId(this), true, userRepository, venueRepository)
        // Attached before any other view model call so callbacks have a view; onDestroy detaches
        // it.
        viewModel.onViewAttached(this)
        // Setup Toolbar
        super.setupDefaultToolbar(R.string.profileTitle)

        // User name Cell
        val profileUserNameCell = findViewById<ViewGroup>(R.id.profileUserNameCell)
        val titleTextView = findTextView(profileUserNameCell, R.id.titleTextView)
        val subtitleTextView = findTextView(profileUserNameCell, R.id.subtitleTextView)
        // Reads viewModel.user right away, so the view model must expose a user as soon as it is
        // constructed, before getProfileInfo completes.
        titleTextView.text = viewModel.user.fullName
        subtitleTextView.text = viewModel.user.email
        titleTextView.setOnClickListener(onFullNameClickListener)
        subtitleTextView.setOnClickListener(onFullNameClickListener)

        // Shows this section's bottom padding and border.
        val bottomPadding = profileUserNameCell.findViewById<View>(R.id.sectionBottomPadding)
        bottomPadding.visibility = View.VISIBLE
        val bottomBorder = profileUserNameCell.findViewById<View>(R.id.sectionBottomBorder)
        bottomBorder.visibility = View.VISIBLE

        // Profile Options
        listView = findViewById(R.id.profileOptionsListView)
        listView.layoutManager = LinearLayoutManager(this)

        // Setup image
        profileCircleImageView = findViewById(R.id.profileCircleImageView)
        val changeProfileImageButton = findViewById<Button>(R.id.changeProfileImageButton)
        // Logs an analytics event, then goes through the permission-checked capture dialog.
        changeProfileImageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AmplitudeAnalytics.trackEvent(this@MyProfileActivity, "My Profile - Profile Pic tapped")
                showImageCaptureDialog()
            }
        })

        AppUtil.loadImage(this@MyProfileActivity, profileCircleImageView, viewModel.user.imageLgPath, 0, null)

        // Set Plus for image
        val circleSize = AppUtil.dpToPixel(16f)
        val profileImageContainer = findViewById<RelativeLayout>(R.id.ProfileContainerRelativeLayout)
        val paint = Paint()
        paint.color = ContextCompat.getColor(this@MyProfileActivity, R.color.black_secondary_solid)
        val circleView = CircleView(this, paint)
        val params = RelativeLayout.LayoutParams(circleSize, circleSize)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        circleView.layoutParams = params
        profileImageContainer.addView(circleView)

        val plusView = findViewById<ImageView>(R.id.plusImageView)
        // The circle view was just added on top, so the plus icon is brought to the front to stay
        // visible above it.
        plusView.bringToFront()

        // When the image field is not shown for active members, the badge, plus icon and button
        // are hidden and the listener is removed, so the photo flow cannot be started from here.
        val displayField = ProfileOptions.displayField(this@MyProfileActivity, ProfileItemType.IMAGE, true, false, Member.ACTIVE_MEMBER)
        if (!displayField) {
            plusView.visibility = View.GONE
            circleView.visibility = View.GONE
            changeProfileImageButton.visibility = View.GONE
            changeProfileImageButton.setOnClickListener(null)
        }

        // A captured or picked file opens FullscreenImageActivity with its file Uri; a failure
        // only shows a toast.
        photoDelegate.setResultCallback(object : PhotoPickerActivityDelegate.ResultCallback {
            override fun onSuccess(image: File) {
                FullscreenImageActivity.start(this@MyProfileActivity, Uri.fromFile(image), true)
            }

            override fun onError(error: Throwable) {
                showAttachedPictureFailed()
            }
        })

        // Called last, after every view and callback is set up, because the view model's replies
        // fill listView and the adapter.
        viewModel.getProfileInfo()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Detaches first so the view model stops calling into a dying activity, then releases the
     * photo delegate.
     */
    override fun onDestroy() {
        viewModel.onViewDetached()
        photoDelegate.release()
        super.onDestroy()
    }

    /**
     * Returns silently if the permission check fails; onRequestPermissionsResult calls this method
     * again once AppUtil's permission request is granted.
     */
    private fun showImageCaptureDialog() {
        val alertDialogTitle: String
        if (!AppUtil.checkPermission(this@MyProfileActivity)) {
            return
        }

        // The title depends on whether the large image path is still the default photo, attach
        // versus change.
        alertDialogTitle = if (User.isUsingDefaultPhoto(viewModel.user.imageLgPath)) {
            getString(R.string.report_issue_attach_picture_dialog_title)
        } else {
            getString(R.string.report_issue_change_picture_dialog_title)
        }

        // Item index 0 opens the camera and index 1 the gallery, matching the order of the two
        // strings.
        val captureDialog = Dialogs.with(this)
            .items(
                alertDialogTitle,
                arrayOf<CharSequence>(
                    getString(R.string.report_issue_capture_photo),
                    getString(R.string.report_issue_pick_from_gallery)
                )
            ) { _, which ->
                if (which == 0) {
                    photoDelegate.openCamera(this@MyProfileActivity)
                } else if (which == 1) {
                    photoDelegate.openGallery(this@MyProfileActivity)
                }
            }
        captureDialog.show()
    }

    //region onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled, and the photo delegate sees every one of them before
        // the request-code branches run.
        if (resultCode == Activity.RESULT_OK) {
            photoDelegate.onActivityResult(this, requestCode, resultCode, data)
            if (requestCode == FlexSearchActivity.REQUEST_CODE) {
                // "saved_chips"
                val extras = data?.extras
                // FlexSearchActivity's result carries a "saved_chips" string list; nothing happens
                // if it or the cached userDetail is missing.
                val savedChips = extras?.getStringArrayList("saved_chips")
                val userDetail = userDetail
                if (savedChips != null && userDetail != null) {
                    var skillString = ""
                    // Joins the chips with commas and no spaces, so ["Java", "Design"] becomes
                    // "Java,Design" and an empty list becomes "".
                    for (i in savedChips.indices) {
                        if (i == 0) {
                            skillString += savedChips[i]
                        } else {
                            skillString += ","
                            skillString += savedChips[i]
                        }
                    }
                    // When skills are required, an empty join shows a toast and returns before
                    // anything is saved.
                    if (ProfileOptions.isFieldRequired(this, ProfileItemType.SKILLS)) {
                        if (skillString.isEmpty()) {
                            Toast.makeText(this, "Skills are required and cannot be empty", Toast.LENGTH_LONG).show()
                            return
                        }
                    }
                    // Edits the cached userDetail in place, then sends the whole object to the
                    // view model.
                    userDetail.skills = skillString
                    viewModel.updateExtendedUserProfile(userDetail)
                }
            } else if (requestCode == FullscreenImageActivity.REQUEST_CROP) {
                val extras = data?.extras
                // The crop result reads a "cropped_image_uri" Uri extra; a missing extra is
                // ignored.
                val imageUri: Uri? = extras?.getParcelable<Uri>("cropped_image_uri")
                if (imageUri != null) {
                    showAttachedPicture(imageUri)
                }
            }
        }

        // Reached for every result, OK or not, unless the empty-skills branch returned above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == AppUtil.PERMISSION_REQUEST_CODE) {
            // An empty grantResults array or a denied first permission does nothing.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageCaptureDialog()
            }
        }
    }
    //endregion

    //region Picture Capture
    fun showAttachedPictureFailed() {
        Toast.makeText(this@MyProfileActivity, "Failed to retrieve photo", Toast.LENGTH_LONG).show()
    }

    /**
     * Keeps the Uri for the return intent, shows the loading screen, and lets Picasso display the
     * Uri directly while a separate scaled bitmap is prepared for upload.
     */
    private fun showAttachedPicture(uri: Uri) {
        photoImageUri = uri
        showLoadingScreen(true)
        val picasso = com.squareup.picasso.Picasso.with(this@MyProfileActivity)

        val requestCreator = picasso.load(uri)

        requestCreator.into(profileCircleImageView)

        // Decodes a sampled bitmap bounded by 1280 by 960 from the Uri and hands it to the view
        // model as the new profile picture.
        val scaledBitmap = PhotoUtil.decodeSampledBitmapFromUri(this@MyProfileActivity, uri, 1280, 960)
        viewModel.setProfilePic(scaledBitmap)
    }
    //endregion

    //region TextInputDialogInterface
    override fun dismissDialog(dialog: DialogFragment?) {
        // Safe call, so a null dialog is ignored.
        dialog?.dismiss()
    }

    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {
        // Custom properties are checked first, so a dialog tied to a custom property is handled
        // there and never reaches the built-in dialogType branches below.
        val customProperty = customPropertyGroups.getSelectedProperty(dialog, dialogType)
        if (customProperty != null) {
            viewModel.setCustomProperty(dialog, customProperty, text)
            return
        }

        if (dialogType == DETAIL_USER_FULLNAME) {
            // A null split aborts. The first part becomes the name and the rest are joined with
            // single spaces, so ["Ana", "Maria", "Souza"] gives name "Ana" and surname "Maria
            // Souza", and a single part leaves the surname "".
            val nameArray = User.splitFullName(text) ?: return
            val name = if (nameArray.isNotEmpty()) nameArray[0] else ""
            var surname = ""

            for (i in 1 until nameArray.size) {
                if (i >= 2) {
                    surname += " "
                }
                surname += nameArray[i]
            }

            // Safe calls let the name update go ahead even before userDetail loads; the other
            // fields then default to "".
            userDetail?.name = name
            userDetail?.surname = surname

            val city = userDetail?.city ?: ""
            val phone = userDetail?.phone ?: ""
            val company = userDetail?.company ?: ""
            val title = userDetail?.title ?: ""
            viewModel.updateUserInfo(name, surname, city, phone, company, title)
        } else {
            // Extended fields need the loaded userDetail. An unrecognised dialogType still sends
            // the unchanged object to the view model.
            val userDetail = userDetail ?: return
            if (dialogType == DETAIL_CITY_DIALOG_FRAGMENT) {
                userDetail.city = text
            } else if (dialogType == DETAIL_COMPANY_DIALOG_FRAGMENT) {
                userDetail.company = text
            } else if (dialogType == DETAIL_POSITION_DIALOG_FRAGMENT) {
                userDetail.title = text
            } else if (dialogType == DETAIL_DESCRIPTION) {
                userDetail.bio = text
            } else if (dialogType == DETAIL_LINKEDIN) {
                userDetail.linkedin = text
            } else if (dialogType == PHONE_DIALOG_FRAGMENT) {
                userDetail.phone = text
            }
            viewModel.updateExtendedUserProfile(userDetail)
        }
    }
    //endregion

    //region RadioListDialogInterface
    override fun onReturnSingleSelection(dialog: RadioListDialogFragment, selectedString: String, index: Int, fragmentId: Int) {
        // Built-in profile items open their dialogs with -item.id (see onOptionItemClicked), so a
        // negative id is negated back into a ProfileItemType value; for example -3 maps to
        // fromInt(3).
        if (fragmentId < 0) {
            val profileItemType = ProfileItemType.fromInt(-fragmentId)
            if (profileItemType == ProfileItemType.HOME_LOCATION) {
                // Retrieve location options
                val userDetail = userDetail ?: return
                // Rebuilds the home location property item so the selected index can be mapped to
                // an option; an index at or past the option count returns without saving.
                val propertyItem = ProfileOptions.getUserPropertyItem(this, userDetail, profileItemType, false)
                if (!(index < propertyItem.propertyOptions.size)) {
                    return
                }
                val option = propertyItem.propertyOptions[index]
                // The option's id is the location id sent to the view model.
                val homeLocationId = option.propertyOptionId
                viewModel.updateHomeLocation(dialog, userDetail, homeLocationId)
            }
        } else {
            // Custom property
            val customProperty = customPropertyGroups.getSelectedProperty(dialog, fragmentId)
            if (customProperty != null) {
                viewModel.setCustomProperty(dialog, customProperty, selectedString)
                return
            }
        }
    }
    //endregion

    //region SelectionListDialogInterface
    override fun onReturnSelection(dialog: SelectionListDialogFragment, selectedString: ArrayList<String>, selectedIndexes: ArrayList<Int>, fragmentId: Int) {
        // An empty selection is turned into [""] by changing the passed list itself, so clearing
        // every choice is still saved as a value.
        if (selectedString.isEmpty()) {
            // Add an empty string so we can capture that it was selected
            selectedString.add("")
        }

        // Custom property
        val customProperty = customPropertyGroups.getSelectedProperty(dialog, fragmentId)
        if (customProperty != null) {
            viewModel.setCustomProperty(dialog, customProperty, selectedString)
            return
        }
    }
    //endregion

    //region DatePickerDialog.OnDateSetListener
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Reference to keep track of the property as there might be multiple DatePicker shown at the same time
        for (propertyGroup in customPropertyGroups) {
            // Groups with a null properties list are skipped.
            val property = propertyGroup.properties ?: continue

            for (p in property) {
                // A property matches only when both its label and its propertyId equal those of
                // the last opened date dialog.
                if (datePickerDialog?.label == p.label) {
                    if (datePickerDialog?.dialogId == p.propertyId) {
                        // DatePicker months start at zero, so month index 0 is written as 01 and
                        // day 5 as 05, both zero-padded, after the year.
                        val dateString = String.format("%s-%02d-%02d", year, month + 1, dayOfMonth)
                        // Passes a null dialog because the date picker is not a DialogFragment.
                        viewModel.setCustomProperty(null, p, dateString)
                    }
                }
            }
        }
    }
    //endregion

    //region Event Listeners
    public override fun onBackPressed() {
        // Always reports RESULT_OK with the return intent, on the parent when this activity is
        // embedded in one, then finishes.
        val resultIntent = createReturnIntent()
        if (parent == null) {
            setResult(Activity.RESULT_OK, resultIntent)
        } else {
            // Set the result on the parent activity.
            parent.setResult(Activity.RESULT_OK, resultIntent)
        }
        finish()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar home button takes the same path as back, so the caller always gets the
        // result intent.
        return if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(menuItem)

    }

    private fun createReturnIntent(): Intent {
        // Figure out if the picture was changed so we can return to update the main view
        val sharedPrefs = getSharedPreferences(BuildConfig.APPLICATION_ID, MODE_PRIVATE)
        viewModel.user.imageLgPath = sharedPrefs.getString("auth_imageLgPath", viewModel.user.imageLgPath)
        viewModel.user.imageXLgPath = sharedPrefs.getString("auth_imageXLgPath", viewModel.user.imageXLgPath)

        val resultIntent = Intent()
        // The user travels in the intent as a Parcelable.
        resultIntent.putExtra("user", viewModel.user)
        // Both flags are added only when true, so a receiver that finds them missing should treat
        // them as false.
        if (photoImageUri != null) {
            resultIntent.putExtra("profileImageChanged", true)
        }
        if (viewModel.hasChanged) {
            resultIntent.putExtra("HasChanged", true)
        }
        return resultIntent
    }

    //endregion


    //region MyProfileLifeCycle.View
    override fun updateUserDetailListView(profileInfo: MyProfileViewModel.ProfileInfo) {
        // Stores the detail and groups that the dialog callbacks read later.
        userDetail = profileInfo.userDetail
        customPropertyGroups = profileInfo.customPropertyGroups

        val listItems = mutableListOf<Any>()

        // Profile info
        listItems.addAll(ProfileOptions.addUserPropertyItems(this, profileInfo.userDetail, false, true, false, false, Member.ACTIVE_MEMBER))

        // Custom Properties
        for (propertyGroup in profileInfo.customPropertyGroups) {
            val properties = propertyGroup.properties ?: continue

            // A group's header is added once, just before its first visible property; a group with
            // no visible property adds no rows at all.
            var headerAdded = false
            for (property in properties) {
                if (property.showMemberProperty(false)) { // Checks visibility for member profile
                    if (!headerAdded) {
                        headerAdded = true
                        listItems.add(propertyGroup.createHeaderItem())
                    }
                    listItems.add(property.createCustomPropertyItem())
                }
            }
        }

        listItems.add(FooterItem(this.getString(R.string.profileUser_field_required)))


        // Property values
        adapter = ProfileOptionsAdapter(this, listItems)
        adapter.skillsEditted = skillsEditted


        // Scroll state is saved from the layout manager before the adapter is swapped and restored
        // after, so the list keeps its position across refreshes.
        val state: Parcelable? = listView.layoutManager?.onSaveInstanceState()


        listView.adapter = adapter

        listView.layoutManager?.onRestoreInstanceState(state)
    }

    override fun updatedUserInfo(profileInfo: MyProfileViewModel.ProfileInfo) {
        // Updates the header name from viewModel.user, then rebuilds the list with the new info.
        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = viewModel.user.fullName

        updateUserDetailListView(profileInfo)
    }
    //endregion

    override fun onOptionItemClicked(title: String, position: Int) {
        // Reads the lateinit adapter, so this path relies on updateUserDetailListView having
        // already run.
        val item = adapter.getItemAt(position)
        if (item is CustomPropertyItem) {
            val type = item.property.inputType

            val propertyId = item.property.propertyId

            // Find current valueName
            val value = item.property.values.firstOrNull()
            // Shows the first stored value, falling back to the placeholder; with no values and
            // the placeholder "Enter team", valueName is "Enter team" and valueIsPlaceholder is
            // true. A real value equal to the placeholder also counts as the placeholder.
            var valueName = value?.value ?: ""
            if (valueName.isEmpty()) {
                valueName = item.property.placeholder
            }
            val valueIsPlaceholder = valueName == item.property.placeholder


            // Any input type other than SELECT, MULTIPLE or DATE opens a free-text dialog, passing
            // the property's text type, single-line mode and rules.
            if (type !== Property.Companion.PropertyInputType.SELECT && type !== Property.Companion.PropertyInputType.MULTIPLE && type !== Property.Companion.PropertyInputType.DATE) {
                // The negation of isRequired, and likewise on the other dialogs below, is passed
                // as the dialog flag.
                createCustomPropertyTextInputDialog(fragmentManager, item.property.label, item.property.description, valueName, propertyId, !item.property.isRequired, valueIsPlaceholder, item.property.textInputType, item.property.singleLineMode, item.property.rules)
            } else if (type === Property.Companion.PropertyInputType.SELECT) {
                createRadioListDialog(fragmentManager, item.property.label, item.property.description, item.property.optionList, item.property.selectedValueIndex, propertyId)
            } else if (type === Property.Companion.PropertyInputType.MULTIPLE) {
                createSelectionListDialog(fragmentManager, item.property.label, item.property.description, item.property.optionList, item.property.getSelectedValueIndexes(), propertyId, !item.property.isRequired)
            } else if (type === Property.Companion.PropertyInputType.DATE) {
                // Try to read the previously selected date
                val date = item.property.getSelectedDate(this)
                datePickerDialog = CustomDatePickerDialog(this, this, R.style.SpinnerDatePickerStyle, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), item.property.label, item.property.propertyId)
                datePickerDialog!!.show()
            }
        } else if (item is PropertyItem) {
            val title = item.title
            // Built-in rows are recognised by the title containing a localised string and checked
            // in this order, so the first match wins.
            if (title.contains(getString(R.string.profileOptionCity))) {
                val dialogTitle = getString(R.string.profileOptionDialogTitleCity)
                val hint = getString(R.string.profileOptionDialogCityName)
                fragmentManager.createTextInputDialog(dialogTitle, hint, item.selectedValuesAsString, DETAIL_CITY_DIALOG_FRAGMENT, !item.isRequired)
            } else if (title.contains(getString(R.string.profileOptionCompany))) {
                val dialogTitle = getString(R.string.profileOptionDialogTitleCompany)
                val hint = getString(R.string.profileOptionDialogCompanyName)
                fragmentManager.createTextInputDialog(dialogTitle, hint, item.selectedValuesAsString, DETAIL_COMPANY_DIALOG_FRAGMENT, !item.isRequired)
            } else if (title.contains(getString(R.string.profileOptionPosition))) {
                val dialogTitle = getString(R.string.profileOptionDialogTitlePosition)
                val hint = getString(R.string.profileOptionDialogPositionName)
                fragmentManager.createTextInputDialog(dialogTitle, hint, item.selectedValuesAsString, DETAIL_POSITION_DIALOG_FRAGMENT, !item.isRequired)
            } else if (title.contains(getString(R.string.profileOptionDescription))) {
                val dialogTitle = getString(R.string.profileOptionDialogTitleDescription)
                val hint = getString(R.string.profileOptionDialogDescription)
                fragmentManager.createTextInputDialog(dialogTitle, hint, item.selectedValuesAsString, DETAIL_DESCRIPTION, !item.isRequired)
            } else if (title.contains(getString(R.string.profileOptionConnectLinkedIn))) {
                val dialogTitle = getString(R.string.profileOptionDialogTitleLinkedin)
                val hint = getString(R.string.profileOptionDialogLinkedin)
                fragmentManager.createTextInputDialog(dialogTitle, hint, item.selectedValuesAsString, DETAIL_LINKEDIN, !item.isRequired)
            } else if (title.contains(getString(R.string.profileOptionPhone))) {
                val dialogTitle = getString(R.string.profileOptionDialogTitlePhoneNumber)
                val hint = getString(R.string.profileOptionDialogPhoneNumber)
                fragmentManager.createTextInputDialog(dialogTitle, hint, item.selectedValuesAsString, PHONE_DIALOG_FRAGMENT, !item.isRequired, false, InputType.TYPE_CLASS_PHONE)
            } else {
                // ProfileOptions dialog would be created by default
                if (item.inputType === Property.Companion.PropertyInputType.MULTIPLE) {
                    createSelectionListDialog(fragmentManager, item.title, item.subtitle, item.optionsAsStringArray, item.selectedOptions, -item.id, !item.isRequired)
                } else if (item.inputType === Property.Companion.PropertyInputType.SELECT) {
                    // With nothing selected, -1 is passed as the selected index.
                    val itemId = if (item.selectedOptions.size > 0) item.selectedOptions[0] else -1
                    createRadioListDialog(fragmentManager, item.title, item.subtitle, item.optionsAsStringArray, itemId, -item.id)
                }
            }
        } else if (item is MultiOptionItem) {
            // Opens flex search with the item's sub-options as skills.
            OptixNavUtils.Misc.openFlexSearch(this, item.subOptionsArray, FlexSearchActivity.SKILLS)
        }
    }

    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem) {

    }

    /**
     * Shows the error as a long toast, then closes the screen.
     */
    override fun finishWithError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * The instant flag is passed through to the base class's loading screen in both directions.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    override fun showError(code: Int, message: String, detail: String) {
        // Joins message and detail with a period, so "Network error" and "Timeout" show as
        // "Network error. Timeout".
        Toast.makeText(this, "$message. $detail", Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * RESULT_CODE_PROFILE is a separate value and is not one of the dialog types below.
         */
        const val RESULT_CODE_PROFILE = 6

        // Constants to differentiate between different text input fragments opened
        val PHONE_DIALOG_FRAGMENT = 1

        val DETAIL_CITY_DIALOG_FRAGMENT = 5
        val DETAIL_COMPANY_DIALOG_FRAGMENT = 6
        val DETAIL_POSITION_DIALOG_FRAGMENT = 7

        val DETAIL_DESCRIPTION = 8

        val DETAIL_LINKEDIN = 11

        val DETAIL_USER_FULLNAME = 14
    }

}
