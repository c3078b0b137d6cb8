package com.tencent.belnonor;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's content resolver where Robolectric's differs: a URI that no provider serves (a bare
 * file path, an authority nobody holds) does not open, as on a phone (FileNotFoundException);
 * Robolectric hands out a stream that fails at its first read. A change reaches the observers of the
 * URIs below the one changed too, as the phone's content service delivers it (the contacts provider
 * tells of its changes on its authority; an observer of its raw contacts hears them), where
 * Robolectric's reaches only those of the URI and above.
 */
@Implements(ContentResolver.class)
public class ShadowPhoneResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected InputStream openInputStream(Uri uri) throws FileNotFoundException {
        InputStream in = super.openInputStream(uri);
        if (in.getClass().getName().equals(ShadowContentResolver.class.getName() + "$UnregisteredInputStream")) {
            throw new FileNotFoundException("No content provider: " + uri);
        }
        return in;
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        try {
            Field entries = ShadowContentResolver.class.getDeclaredField("contentObservers");
            entries.setAccessible(true);
            for (Object entry : (List<?>) entries.get(null)) {
                Field observed = entry.getClass().getField("uri");
                Field listener = entry.getClass().getField("observer");
                observed.setAccessible(true);
                listener.setAccessible(true);
                Uri below = (Uri) observed.get(entry);
                ContentObserver other = (ContentObserver) listener.get(entry);
                String path = uri.getPath() == null ? "/" : uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
                if (other != observer && Objects.equals(uri.getScheme(), below.getScheme())
                        && Objects.equals(uri.getAuthority(), below.getAuthority()) && below.getPath() != null && below.getPath().startsWith(path)) {
                    other.dispatchChange(false, uri);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
