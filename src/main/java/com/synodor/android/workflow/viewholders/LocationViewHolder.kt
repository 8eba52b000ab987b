/*
 * Shows a form field whose value is a "latitude,longitude" pair, displayed as read-only address
 * text, and fills it from the device location when the row is tapped. bind stores the FormElement
 * in itemView.tag, and the other helpers read it back from there, so bind must run before them.
 * parseLatLong turns a stored value or default into an address through displayAddress, which also
 * re-runs validate. A tap either posts a RequestPermission event or reads the last known location;
 * when that is null, requestLocation asks for one high-accuracy update on its own HandlerThread
 * and retries getUserLocation when it arrives.
 */
package com.synodor.android.workflow.viewholders

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.HandlerThread
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.synodor.android.R
import com.synodor.android.util.MapUtil
import com.synodor.android.util.PermissionUtils
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.RequestPermission
import com.synodor.android.workflow.models.ValueSelected
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.greenrobot.eventbus.EventBus

class LocationViewHolder(val mContext: Context,
                         parentViewGroup: ViewGroup): RecyclerView.ViewHolder(
    LayoutInflater.from(mContext).inflate(R.layout.easyflow_location,
        parentViewGroup, false)
), FormElementViewHolder {

    private val locationIV: AppCompatImageView = itemView.findViewById(R.id.location_iv)
    private val outlinedTextField: TextInputLayout = itemView.findViewById(R.id.outlinedTextField)
    private val locationTextInput: TextInputEditText = itemView.findViewById(R.id.locationTextInput)

    /**
     * Set once in init and used both for last-location reads and for update requests.
     */
    private var fusedLocationClient: FusedLocationProviderClient

    @Volatile
    private var pendingLocationCallback: LocationCallback? = null

    init {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)
    }

    override fun bind(formElement: FormElement) {
        itemView.tag = formElement
        // With no key listener and input disabled, the text only changes through location lookups
        // and parsed values.
        locationTextInput.keyListener = null
        locationTextInput.isEnabled = false

        if (formElement.isRequired) {
            // Required fields get the placeholder followed by an HTML-formatted asterisk built
            // from the required_asterisk string and the given colour argument.
            outlinedTextField.hint = TextUtils.concat(formElement.ui.placeholder,
                Html.fromHtml(mContext.getString(R.string.required_asterisk, "#8E8F93")))
        } else {
            outlinedTextField.hint = formElement.ui.placeholder
        }
        outlinedTextField.isHintEnabled = false

        // Order matters: parseLatLong may fill the text, and setLocationIcon picks its icon from
        // whether that text is empty.
        parseLatLong()
        setLocationIcon()
        readOnlyUi()

        itemView.setOnClickListener {
            getUserLocation()
        }
    }

    private fun readOnlyUi() {
        val formElement = itemView.tag as FormElement
        // A disabled row does not deliver taps to the click listener set in bind, so read-only
        // fields never start a lookup.
        itemView.isEnabled = !formElement.ui.readOnly
    }

    private fun parseLatLong() {
        val formElement = itemView.tag as FormElement
        // A blank value with a non-empty default copies the default into the value first. Either
        // way the text is split on commas, e.g. "52.5,13.4" gives 52.5 and 13.4; a part that is
        // not a number makes parseDouble throw, and text with no comma fails at parts[1].
        if (formElement.value.isBlank() && formElement.default != null && formElement.default.toString().isNotEmpty()) {
            formElement.value = formElement.default.toString()
            val parts = formElement.default.toString().split(",")
            displayAddress(java.lang.Double.parseDouble(parts[0]), java.lang.Double.parseDouble(parts[1]))
        } else if (formElement.value.isNotEmpty()) {
            val parts = formElement.value.split(",")
            displayAddress(java.lang.Double.parseDouble(parts[0]), java.lang.Double.parseDouble(parts[1]))
        }
    }

    private fun setLocationIcon() {
        val formElement = itemView.tag as FormElement
        // Without permission, editable fields show a message that replaces any address
        // parseLatLong just wrote.
        if (!PermissionUtils.hasLocationPermission(mContext)) {
            locationIV.setImageResource(R.drawable.ic_location_access_denied)
            if (!formElement.ui.readOnly) {
                locationTextInput.setText(R.string.location_permission_not_granted)
            }
        } else {
            if (locationTextInput.text?.isEmpty()!!) {
                locationIV.setImageResource(R.drawable.ic_location_workflow)
            } else {
                locationIV.setImageResource(R.drawable.ic_location_added)
            }
        }
    }

    private fun getUserLocation() {
        if (!PermissionUtils.hasLocationPermission(mContext)) {
            // No location is read on this path; the event carries request code 15 and both
            // location permissions to whichever subscriber handles it.
            EventBus.getDefault().post(RequestPermission(15,
                arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)))
        }
        else {
            fusedLocationClient.lastLocation
                .addOnSuccessListener(OnSuccessListener<Location> { location ->
                    // The last known location can be null; a fresh update is requested then.
                    if (location != null) {
                        val formElement = itemView.tag as FormElement
                        // The value keeps the raw "lat,long" form that parseLatLong splits; the
                        // text set here is replaced by the address in displayAddress straight
                        // after.
                        formElement.value = location.latitude.toString() + "," + location.longitude.toString()
                        locationTextInput.setText(formElement.value)
                        displayAddress(location.latitude, location.longitude)
                        // Subscribers learn the new value only on a successful read, not through
                        // parseLatLong.
                        EventBus.getDefault().post(ValueSelected(formElement, formElement.value))
                    }
                    if (location == null) {
                        requestLocation()
                    }
                    setLocationIcon()
                })
                .addOnFailureListener(OnFailureListener {
                    setLocationIcon()
                })
                .addOnCanceledListener(OnCanceledListener {
                    setLocationIcon()
                })
        }
    }

    private fun requestLocation() {
        if (pendingLocationCallback != null) return
        val mLocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // One high-accuracy fix, with deliveries batched for at most 100 ms.
        mLocationRequest.maxWaitTime = 100
        mLocationRequest.numUpdates = 1
        // A new thread per request; its looper receives the callbacks. It is quit once a result
        // arrives, or at once when permission is missing.
        val handlerThread = HandlerThread("LocationService")
        handlerThread.start()
        if (PermissionUtils.hasLocationPermission(mContext)) {
            val callback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    // The request is removed, its thread quit and the guard cleared before
                    // retrying, so a retry that still finds no last location can start a fresh
                    // request.
                    fusedLocationClient.removeLocationUpdates(this)
                    handlerThread.quitSafely()
                    pendingLocationCallback = null
                    getUserLocation()
                }

                override fun onLocationAvailability(availability: LocationAvailability) {
                    super.onLocationAvailability(availability)
                    // Availability changes also retry, but the request stays registered and the
                    // guard stays set, so a null last location here makes requestLocation return
                    // early.
                    getUserLocation()
                }
            }
            pendingLocationCallback = callback
            fusedLocationClient.requestLocationUpdates(mLocationRequest, callback, handlerThread.looper)
        } else {
            handlerThread.quitSafely()
        }
    }

    private fun displayAddress(latitude: Double, longitude: Double) {
        val address = MapUtil.getAddress(mContext, latitude, longitude)
        locationTextInput.setText(address)
        validate()
    }

    override fun validate() {
        // The nullable cast lets validate run before bind without throwing; with no tag, nothing
        // is marked.
        val formElement = itemView.tag as FormElement?
        if (formElement != null) {
            // Only a required field with an empty value is an error; the check uses the "lat,long"
            // value, not the shown address.
            formElement.isValidationError = formElement.isRequired && formElement.value.isEmpty()
        }
    }
}
