/*
 * Resolves SDK text by resource name, reading it through a copy of the configuration that carries
 * the requested locale, so the matching language folder is chosen without changing the app's own
 * locale.
 */
package com.galvano.platform.common.database;

import android.content.Context;
import android.content.res.Configuration;

import com.galvano.platform.common.JoypleGameInfoManager;

import java.util.Locale;

/**
 * The SDK's localized texts, kept as string resources per language (res/values-xx). A key with no
 * text answers the key itself.
 */
public class LanguageDataAdapter {
    /**
     * Holder idiom: the instance is created when GetInstance first touches this class, and class
     * initialization makes that creation happen once.
     */
    private static final class LanguageDataAdapterHolder {
        static final LanguageDataAdapter INSTANCE = new LanguageDataAdapter();
    }

    public static LanguageDataAdapter GetInstance() {
        return LanguageDataAdapterHolder.INSTANCE;
    }

    private Context mContext;

    /**
     * Caches the main context; until this runs, each lookup fetches the context from
     * JoypleGameInfoManager instead.
     */
    public void initialize() {
        mContext = JoypleGameInfoManager.GetInstance().getMainContext();
    }

    /** The text in the language set in the SDK. */
    public String getLocalizeString(String key) {
        return getLocalizeStringWithLanguageCode(key, JoypleGameInfoManager.GetInstance().getJoypleLanguage());
    }

    public String getLocalizeStringWithLanguageCode(String key, String languageCode) {
        Context context = mContext != null ? mContext : JoypleGameInfoManager.GetInstance().getMainContext();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            return key;
        }
        // Works on a copy so the shared resources' configuration is left alone; a null code
        // becomes the empty locale, which picks the default values folder, while "ko" picks
        // values-ko if it has the key and otherwise falls back to the default.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode == null ? "" : languageCode));
        return context.createConfigurationContext(configuration).getString(id);
    }
}
