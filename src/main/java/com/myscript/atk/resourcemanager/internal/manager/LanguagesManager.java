package com.myscript.atk.resourcemanager.internal.manager;

import android.content.Context;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.bean.Repository;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;

import java.io.IOException;

public class LanguagesManager {

    private static final String TAG = LogUtil.makeLogTag("LanguagesManager");
    private static final boolean DBG = false;

    private final RepositoryManager mRepositoryManager;

    public LanguagesManager(final Context context, final Repository repository) {
        mRepositoryManager = new RepositoryManager(context, repository);
    }

    public RepositoryManager getRepositoryManager() {
        return mRepositoryManager;
    }

    public void pull() throws IOException {
        mRepositoryManager.pull();
    }

    public void sync() throws IOException {
        mRepositoryManager.sync();
    }

    /**
     * Check if the input language need to be updated on the local storage.
     *
     * @param language languages to be checked
     * @return the result given by the repository manager
     */
    public Language updateLanguage(final Language language) throws IOException {
        return mRepositoryManager.updateLanguage(language);
    }
}
