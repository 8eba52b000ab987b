/*
 * Runs group location tracking in an Android service whose work happens on its own HandlerThread,
 * and holds a partial wake lock for as long as the service is alive. The constructor starts the
 * thread. onCreate then builds GroupLocationManager on that thread's looper, starts location
 * updates and acquires the wake lock. Each start intent goes through ServiceHandler to
 * onHandleIntent on the service thread, which starts or stops foreground mode by action string.
 * Unbinding, task removal and stop requests end the service, and onDestroy stops updates, quits
 * the looper and releases the lock.
 */
package com.synodor.android.ptcl_group_member_loc

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.synodor.android.R
import com.synodor.android.util.ThemeUtil

class LocationService : Service() {

    /**
     * Looper of the dedicated HandlerThread, shared by ServiceHandler and GroupLocationManager so
     * their work stays off the main thread.
     */
    private val mServiceLooper: Looper
    private val mServiceHandler: LocationService.ServiceHandler
    private lateinit var mGroupLocationManager: GroupLocationManager
    private val binder = LocationServiceBinder()
    /**
     * Acquired in onCreate with no timeout and released only in onDestroy.
     */
    var wakeLock: PowerManager.WakeLock? = null

    /**
     * Runs at construction, before onCreate, so the looper and handler exist when onCreate and
     * onStartCommand use them; the thread must be started before its looper can be read.
     */
    init {
        val mHandlerThread = HandlerThread("LocationService")
        mHandlerThread.start()
        mServiceLooper = mHandlerThread.looper
        mServiceHandler = ServiceHandler(mServiceLooper)
    }

    override fun onCreate() {
        // mGroupLocationManager is lateinit, so onUnbind and onDestroy depend on this assignment
        // having run first.
        mGroupLocationManager = GroupLocationManager(this, mServiceLooper!!)
        mGroupLocationManager.startLocationUpdates()
        val powerManager: PowerManager = getSystemService(POWER_SERVICE) as PowerManager
        // PARTIAL_WAKE_LOCK keeps the CPU running while letting the screen turn off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "convo::WakeLock")
        wakeLock!!.acquire()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The intent travels in obj and startId in arg1; handleMessage reads only obj.
        val msg = mServiceHandler!!.obtainMessage()
        msg.arg1 = startId
        msg.obj = intent
        mServiceHandler.sendMessage(msg)
        return super.onStartCommand(intent, flags, startId)
    }

    // Handles the intents posted from onStartCommand on the service thread
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.obj != null) {
                // Messages with a null intent, as in a sticky restart, are dropped here, so
                // onHandleIntent only receives real intents.
                this@LocationService.onHandleIntent(msg.obj as Intent)
            }
        }
    }

    private fun onHandleIntent(intent: Intent) {
        val action = intent?.action
        // Matched against literal action strings; any other action, or none, does nothing.
        when (action) {
            "ACTION_START_FOREGROUND_SERVICE" -> {
                startForegroundService();
            }
            "ACTION_STOP_FOREGROUND_SERVICE" -> {
                stopForegroundService();
            }
        }
    }

    /**
     * Errors from stopping updates are printed and not rethrown; returning true asks the system to
     * call onRebind on later binds.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        try {
            stopSelf()
            mGroupLocationManager.stopLocationUpdates()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Updates are stopped before the looper given to GroupLocationManager is quit.
     */
    override fun onDestroy() {
        mGroupLocationManager.stopLocationUpdates()
        mServiceLooper.quit()
        if (wakeLock != null) {
            wakeLock!!.release()
        }
    }

    /**
     * Swiping the app out of recents stops the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    /**
     * Lets clients in the same process that bind to the service reach its instance directly.
     */
    inner class LocationServiceBinder : Binder() {

        val service: LocationService
            get() = this@LocationService
    }

    /**
     * On Android O and later the channel method builds the notification and enters foreground;
     * below O a BigTextStyle notification at minimum priority is used, with id 1 in both cases.
     */
    private fun startForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           createNotificationChannel("convo_loc_service", "Convo Location");
        } else {
            val notificationBuilder = NotificationCompat.Builder(this)
            val style = NotificationCompat.BigTextStyle()
            style.bigText(" " + applicationContext.getString(R.string.app_name)
                    + " is Actively Using Your Location")
            notificationBuilder.setStyle(style)
            notificationBuilder.setWhen(System.currentTimeMillis())
            notificationBuilder.color = ThemeUtil.getThemeColor(applicationContext)
            notificationBuilder.setSmallIcon(R.drawable.location_icon)
            notificationBuilder.priority = NotificationCompat.PRIORITY_MIN
            val notification = notificationBuilder.build()
            startForeground(1, notification)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String) {
        // Low importance plus a null sound keeps the notification silent, and VISIBILITY_PRIVATE
        // hides its content on a secure lock screen.
        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW).apply {
            lightColor = ThemeUtil.getThemeColor(applicationContext)
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            setSound(null, null)
        }

        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notification: Notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.location_icon)
                .setColor(ThemeUtil.getThemeColor(applicationContext))
                .setContentText(" " + applicationContext.getString(R.string.app_name)
                        + " is Actively Using Your Location")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build()
        // Posts with id 1, the same id passed to startForeground below, so both refer to one
        // notification slot.
        val notificationManager = NotificationManagerCompat.from(this)
        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(1, notificationBuilder.build())
        startForeground(1, notification)

    }


    /**
     * stopForeground(true) also removes the notification; stopSelf ends the started state, though
     * bound clients keep the service alive.
     */
    private fun stopForegroundService() {
        stopForeground(true)
        stopSelf()
    }

    override fun onRebind(intent: Intent?) {
    }
}
