package com.tencent.belnonor;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's content resolver where Robolectric's differs: a URI that no provider serves (a bare
 * file path, an authority nobody holds) does not open, as on a phone (FileNotFoundException);
 * Robolectric hands out a stream that fails at its first read.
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
}
