/*
 * Stand-in for the Dropbox Android SDK v1 (a server-side service, not served by any registry):
 * only the types that ListUpdateAsync and SyncManager declare. Nothing here talks to Dropbox.
 */
package com.dropbox.client2;

/**
 * Has no API methods, unlike the SDK class.
 */
public class DropboxAPI {
    /** A file or folder's metadata. */
    public static class Entry {
    }
}
