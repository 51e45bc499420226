/*
 * Each method reads the two untyped slots, storage and context, as the types it needs, so which
 * constructor or setup built an instance decides which methods it can serve. collect expects a
 * start action and an upstream flow. releaseLock expects a key-to-lock map and a WriteLockPool.
 * findRegisteredClasses and getOrCreateList expect a type-order list and a per-type entry map.
 * getDeviceId expects preferences, and getBackend expects null storage with a Context. getInstance
 * keeps one process-wide instance with the application context and device_info preferences, and
 * decodeAnimatedImage is a standalone decoding helper.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.backend

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.BaseBundle
import android.util.Log
import app.platform.ImageSourceDecoder
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import diskcache.WriteLock
import diskcache.WriteLockPool
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import load.TransformationOptions
import registry.RegistryEntry
import storage.ByteArrayResource
import com.bumptech.glide.util.Preconditions
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import kotlin.coroutines.coroutineContext

class BackendRegistry : Flow<Any?> {

    /**
     * Untyped first slot, cast by every method to its own expected type; a mismatched type fails
     * at that cast with ClassCastException.
     */
    @JvmField
    var storage: Any? = null

    @JvmField
    var context: Any? = null

    /**
     * Sets both slots exactly as given, for example null storage plus a Context, which is the
     * shape getBackend needs for its first call.
     */
    constructor(storage: Any?, context: Any?) {
        this.storage = storage
        this.context = context
    }

    /**
     * Kind 7 prepares the ordered type list and per-type map used by findRegisteredClasses and
     * getOrCreateList; any other kind prepares the safeKey-to-lock map and a WriteLockPool used by
     * releaseLock.
     */
    constructor(kind: Int) {
        when (kind) {
            7 -> {
                storage = ArrayList<Any?>()
                context = HashMap<Any?, Any?>()
            }
            else -> {
                storage = HashMap<Any?, Any?>()
                context = WriteLockPool(0)
            }
        }
    }

    /**
     * Leaves both slots null; getInstance fills them after construction.
     */
    constructor()

    // Runs the start action on a safe collector, then collects the upstream flow.
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        // The start action gets the SafeCollector rather than the raw one, and releasing in
        // finally runs even when the action throws; in that case the upstream is never collected.
        try {
            (storage as suspend (FlowCollector<Any?>) -> Any?).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
        (context as Flow<Any?>).collect(collector)
    }

    /**
     * Drops one holder's interest in the lock for safeKey under this object's monitor, and pools
     * the lock once no thread is interested; the underlying lock is unlocked only after that
     * monitor is released.
     */
    fun releaseLock(safeKey: String) {
        val heldLock = synchronized(this) {
            val locks = storage as HashMap<String, WriteLock>
            val found = locks[safeKey]
            // A missing entry means release without a matching acquire, and checkNotNull throws
            // NullPointerException with this message.
            Preconditions.checkNotNull(found, "Argument must not be null")
            val lock = found as WriteLock
            val interestedThreads = lock.interestedThreads
            if (interestedThreads < 1) {
                throw IllegalStateException(
                    "Cannot release a lock that is not held, safeKey: $safeKey, interestedThreads: ${lock.interestedThreads}"
                )
            }

            lock.interestedThreads = interestedThreads - 1
            // Example: interestedThreads 2 becomes 1 and the entry stays mapped; 1 becomes 0, so
            // the entry is removed and offered to the pool.
            if (lock.interestedThreads == 0) {
                val removed = locks.remove(safeKey) as WriteLock
                if (removed != lock) {
                    throw IllegalStateException(
                        "Removed the wrong lock, expected to remove: $lock," +
                                " but actually removed: $removed, safeKey: $safeKey"
                    )
                }
                val pool = context as WriteLockPool
                // Offers under the queue's own monitor; once 10 locks are pooled, further released
                // locks are not kept.
                synchronized(pool.queue) {
                    if (pool.queue.size < 10) {
                        pool.queue.offer(removed)
                    }
                }
            }
            lock
        }
        heldLock.lock.unlock()
    }

    /**
     * Walks registered types in insertion order and, within each, its entries in list order,
     * keeping each distinct resource class whose entry accepts encoderClass as data and which is
     * assignable to modelClass. Example: an entry with data Object and resource Bitmap matches
     * encoderClass InputStream and modelClass Object, adding Bitmap once. Types with no list are
     * skipped.
     */
    @Synchronized
    fun findRegisteredClasses(
        encoderClass: Class<*>,
        modelClass: Class<*>
    ): ArrayList<Any?> {
        val result = ArrayList<Any?>()
        val registeredTypes = storage as ArrayList<String>
        val encoders = context as HashMap<String, List<RegistryEntry>?>
        val size = registeredTypes.size
        for (i in 0 until size) {
            val type = registeredTypes[i]
            val encoderClassList = encoders[type] ?: continue
            val encoderClassSize = encoderClassList.size
            for (j in 0 until encoderClassSize) {
                val entry = encoderClassList[j]
                val classMatch = entry.dataClass.isAssignableFrom(encoderClass)
                if (!classMatch || !modelClass.isAssignableFrom(entry.resourceClass)) continue
                // contains is a linear scan, so a resource class reached through several types or
                // entries appears only once, at its first position.
                if (!result.contains(entry.resourceClass)) {
                    result.add(entry.resourceClass)
                }
            }
        }
        return result
    }

    /**
     * Adds the type to the order list on first use and lazily creates its entry list. The returned
     * list is the live one in the map, so additions to it are what findRegisteredClasses later
     * scans.
     */
    @Synchronized
    fun getOrCreateList(type: String): MutableList<Any?> {
        val registeredTypes = storage as ArrayList<String>
        if (!registeredTypes.contains(type)) {
            registeredTypes.add(type)
        }

        val entries = context as HashMap<String, MutableList<Any?>>
        var list = entries[type]
        if (list == null) {
            list = ArrayList()
            entries[type] = list
        }
        return list
    }

    /**
     * Returns the persisted device_id or creates a random UUID and stores it. apply writes to disk
     * asynchronously but updates the in-memory preferences at once, so later calls return the same
     * id.
     */
    fun getDeviceId(): String {
        val prefs = storage as SharedPreferences
        var deviceId = prefs.getString("device_id", null)
        if (deviceId == null) {
            // Generate a random UUID
            deviceId = UUID.randomUUID().toString()
            prefs.edit().putString("device_id", deviceId).apply()
        }
        return deviceId
    }

    /**
     * Runs the metadata scan only while storage is null and caches the name-to-class map in
     * storage, so later calls skip PackageManager. The class named for the backend is then created
     * through its no-argument constructor; an unknown name or any listed reflection failure yields
     * null.
     */
    fun getBackend(name: String): CctBackendFactory? {
        if (storage == null) {
            val appContext = context as Context
            val metaData: BaseBundle? = try {
                val packageManager = appContext.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    null
                } else {
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(appContext, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA
                    )
                    if (serviceInfo != null) {
                        serviceInfo.metaData
                    } else {
                        Log.w(
                            "BackendRegistry",
                            "TransportBackendDiscovery has no service info."
                        )
                        null
                    }
                }
            } catch (unused: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                null
            }
            // An empty map is cached when metadata is unavailable, so the lookup is not retried
            // and every name resolves to null.
            storage = if (metaData == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends."
                )
                emptyMap<Any, Any>()
            } else {
                val hashMap = HashMap<String?, String?>()
                for (key in metaData.keySet()) {
                    val value = metaData[key]
                    // Example: key backend:pkg.Factory with value " cct, legacy," maps both cct
                    // and legacy to pkg.Factory. substring(8) strips the eight-character prefix,
                    // and the trim predicate drops spaces and control characters, so blank parts
                    // are skipped.
                    if (value is String && key.startsWith("backend:")) {
                        for (part in value.split(",")) {
                            val trim: String = part.trim { it <= ' ' }
                            if (!trim.isEmpty()) {
                                hashMap[trim] = key.substring(8)
                            }
                        }
                    }
                }
                hashMap
            }
        }
        // Names not in the map return null before any class loading.
        val className = (storage as Map<*, *>)[name] as String? ?: return null
        return try {
            Class.forName(className)
                .asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor()
                .newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
            null
        } catch (e2: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e2)
            null
        } catch (e3: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e3)
            null
        } catch (e4: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e4)
            null
        } catch (e5: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e5)
            null
        }
    }

    companion object {
        @JvmField
        var instance: BackendRegistry? = null

        /**
         * Synchronized on the companion, so concurrent first calls create one instance. The
         * singleton carries the application context and the private device_info preferences, which
         * is the setup getDeviceId reads.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): BackendRegistry {
            if (instance == null) {
                val registry = BackendRegistry()
                val applicationContext = context.applicationContext
                registry.context = applicationContext
                registry.storage = applicationContext.getSharedPreferences("device_info", Context.MODE_PRIVATE)
                instance = registry
            }
            return instance!!
        }

        /**
         * ImageSourceDecoder applies the target size and options during decoding. Any result other
         * than an AnimatedImageDrawable, such as a still image, fails with IOException. The
         * drawable is wrapped in ByteArrayResource with the literal 2.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun decodeAnimatedImage(
            source: ImageDecoder.Source,
            targetWidth: Int,
            targetHeight: Int,
            transformationOptions: TransformationOptions,
        ): ByteArrayResource {
            val decoded: Drawable = ImageDecoder.decodeDrawable(
                source,
                ImageSourceDecoder(targetWidth, targetHeight, transformationOptions)
            )
            if (decoded !is AnimatedImageDrawable) {
                throw IOException("Received unexpected drawable type for animated image, failing: $decoded")
            }
            return ByteArrayResource(decoded, 2)
        }
    }
}
