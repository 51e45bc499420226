/*
 * A type tag and two untyped slots, state and holder, select one of several roles per instance.
 * For type 4 the instance is a grouped linked map: holder indexes keys to Nodes, and the Nodes
 * form a circular doubly linked list around the sentinel in state, each carrying a value list.
 * poll moves entries to the front, put adds new ones at the back, and pollAny drains from the
 * back. A type-3 instance handles the FCM token task, saving the token through the singleton's
 * fcm_token preferences and then registering the device. The remaining methods wrap a
 * BackendRegistry flow, provide a Cache and serve decode callbacks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.backend

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Log
import androidx.collection.ArrayMap
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.velvinex.kinohubster.MainActivity
import common.RegistrationListener
import inject.ComponentFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import persistence.Cache
import persistence.Clock
import persistence.Limit
import pool.BitmapPool
import pool.Key
import pool.Node
import providers.Provider
import registration.DeviceRegistrar
import storage.BufferedStream
import storage.DecodeCallbacks
import util.ExceptionHolder
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference

class FirebaseTokenManager : Flow<Any?>, ComponentFactory, OnCompleteListener<String>, DecodeCallbacks {

    /**
     * Only toString checks this tag (value 4); every other method relies on the casts of state and
     * holder instead.
     */
    @JvmField
    val type: Int

    @JvmField
    var state: Any? = null

    @JvmField
    var holder: Any? = null

    constructor(type: Int, state: Any?, holder: Any?) {
        this.type = type
        this.state = state
        this.holder = holder
    }

    /**
     * Type 4 sets an empty sentinel Node and the key-to-node index, and type 6 sets an
     * AtomicReference and an ArrayMap. Any other type leaves both slots null.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            4 -> {
                this.state = Node(null)
                this.holder = HashMap<Key?, Node>()
            }
            6 -> {
                this.state = AtomicReference<Any?>()
                this.holder = ArrayMap<Any?, Any?>()
            }
        }
    }

    /**
     * Builds the token-completion listener: holder is the manager whose state holds the fcm_token
     * preferences, and state is the loader carrying the activity and the registration listener.
     */
    constructor(holder: FirebaseTokenManager, registration: ImageResourceLoader) {
        type = 3
        this.holder = holder
        this.state = registration
    }

    // Returns a pooled value for the key and moves its entry to the head of the list.
    fun poll(key: Key?): Any? {
        val storage = holder as HashMap<Key?, Node>
        var node = storage[key]
        if (node == null) {
            node = Node(key)
            storage[key] = node
        } else {
            // For an existing entry the passed key is not stored, and offer is called on it.
            key!!.offer()
        }
        // Unlinks the node and relinks it right after the sentinel. A freshly created Node must
        // already have non-null prev and next links for this to work.
        val previous = node.prev!!
        previous.next = node.next
        node.next!!.prev = previous
        node.prev = state as Node
        node.next = node.prev!!.next
        node.next!!.prev = node
        node.prev!!.next = node
        val values = node.values
        val size = values?.size ?: 0
        // Takes the last value in the list; example: after one put and two polls for the same key,
        // the second poll returns null.
        return if (size > 0) node.values!!.removeAt(size - 1) else null
    }

    // Adds a value for the key; a new entry is linked at the tail of the list.
    fun put(key: Key?, value: Any?) {
        val storage = holder as HashMap<Key?, Node>
        var node = storage[key]
        if (node == null) {
            node = Node(key)
            // New nodes are linked just before the sentinel, the end pollAny drains first; an
            // existing node keeps its position.
            node.prev = node
            val head = state as Node
            node.prev = head.prev
            node.next = head
            head.prev = node
            node.prev!!.next = node
            storage[key] = node
        } else {
            key!!.offer()
        }
        if (node.values == null) {
            node.values = ArrayList()
        }
        node.values!!.add(value)
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        val upstream = state as BackendRegistry
        // A fresh wrapper per collection gives each abort a distinct owner, which the catch below
        // compares by identity.
        val block = TakeWhileCollector(holder as Function2<Any?, Any?, Any?>, collector)
        try {
            upstream.collect(block)
        } catch (e: AbortFlowException) {
            // Only an abort raised by this collector ends the flow quietly
            if (e.owner !== block) {
                throw e
            }
        }
    }

    // Takes a value starting from the tail, dropping entries that have run empty.
    fun pollAny(): Any? {
        val head = state as Node
        var last = head.prev!!
        while (true) {
            if (last == head) {
                return null
            }
            val key = last.key
            val values = last.values
            val size = values?.size ?: 0
            val value = if (size > 0) last.values!!.removeAt(size - 1) else null
            if (value != null) {
                return value
            }
            // An emptied entry is unlinked, removed from the index and its key offered, then the
            // walk moves toward the front. Example: tail A with no values, then B with one value:
            // A is dropped and B's value is returned.
            last.prev!!.next = last.next
            last.next!!.prev = last.prev
            (holder as HashMap<Any?, Any?>).remove(key)
            (key as Key).offer()
            last = last.prev!!
        }
    }

    /**
     * Builds a new Cache on each call from two RegistrationListener objects built with 6 and 5,
     * the default Limit, a Clock from the state provider and the unresolved holder provider.
     */
    override fun get(): Any {
        val wallClock = RegistrationListener(6)
        val uptimeClock = RegistrationListener(5)
        val clock = (state as Provider).get()
        val provider = holder as Provider
        val limit = Limit.DEFAULT

        return Cache(wallClock, uptimeClock, limit, clock as Clock, provider)
    }

    /**
     * Sets markLimit to the current buffer length while holding the stream's own monitor.
     */
    override fun onObtainBounds() {
        val stream = state as BufferedStream
        synchronized(stream) {
            stream.markLimit = stream.buffer.size
        }
    }

    @Throws(IOException::class)
    override fun onDecodeComplete(bitmap: Bitmap?, bitmapPool: BitmapPool) {
        val exception = (holder as ExceptionHolder).exception
        if (exception != null) {
            if (bitmap != null) {
                bitmapPool.put(bitmap)
            }
            throw exception
        }
    }

    companion object {
        @JvmField
        var instance: FirebaseTokenManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(wrapper: ContextWrapper): FirebaseTokenManager {
            if (instance == null) {
                val manager = FirebaseTokenManager(0)
                manager.state = wrapper.applicationContext
                    .getSharedPreferences("fcm_token", Context.MODE_PRIVATE)
                manager.holder = BackendRegistry.getInstance(wrapper)
                instance = manager
            }
            return instance!!
        }
    }

    /**
     * Either way DeviceRegistrar is called once: on failure with a null token, and on success
     * after the token has been saved as firebase_token.
     */
    override fun onComplete(task: Task<String>) {
        val registration = state as ImageResourceLoader
        val listener = registration.delegate as RegistrationListener
        val activity = registration.dependency as MainActivity

        if (!task.isSuccessful) {
            Log.w("FirebaseTokenManager", "Fetching FCM registration token failed", task.exception)
            Log.w("DeviceRegistration", "FCM token error: Failed to get token, registering without token")
            DeviceRegistrar.registerDevice(activity, null, listener)
            return
        }

        val token = task.result
        ((holder as FirebaseTokenManager).state as SharedPreferences).edit().putString("firebase_token", token).apply()
        DeviceRegistrar.registerDevice(activity, token, listener)
    }

    /**
     * For type 4, prints each key with its value count from front to back, for example
     * GroupedLinkedMap( {k1:2}, {k2:0} ); other types fall back to the default object string.
     */
    override fun toString(): String = if (type == 4) {
        buildString {
            append("GroupedLinkedMap( ")
            var printedSomeElements = false
            val head = state as Node
            var current = head.next!!
            while (current != head) {
                append('{').append(current.key).append(':').append(current.values?.size ?: 0).append("}, ")
                current = current.next!!
                printedSomeElements = true
            }
            if (printedSomeElements) {
                // Trim trailing separator
                delete(length - 2, length)
            }
            append(" )")
        }
    } else {
        super.toString()
    }
}
