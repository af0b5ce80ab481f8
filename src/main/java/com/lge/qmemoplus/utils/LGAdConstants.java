/*
 * Shared keys and integer codes for exchanging ad-consent state. They name the agreement
 * activity's package and class, intent extra keys, global setting names, and ids for subjects,
 * categories, types and results. Values are distinct within each group, and UNKNOWN_ID (-1) lies
 * outside all of them.
 */
package com.lge.qmemoplus.utils;

public interface LGAdConstants {
    String ADEULA_AGREE_KEY = "agreed";
    String ADEULA_CLASS = "com.lge.adeula.AdEulaActivity";
    String ADEULA_DATE_KEY = "date";
    String ADEULA_PACKAGE = "com.lge.adeula";
    String ADEULA_PACKAGE_KEY = "package";
    String ADEULA_STATE_KEY = "state";
    /**
     * State values: 1 for agreed, 0 for denied.
     */
    int AGREED = 1;
    int CATEGORY_ID_ALL = 0;
    int CATEGORY_ID_PRIVACY_POLICY = 2;
    int CATEGORY_ID_TERMS_OF_USE = 1;
    int CATEGORY_ID_WITHDRAWAL = 3;
    int DENIED = 0;
    String EULA_CATEGORY_KEY = "category";
    String EULA_SUBJECT_KEY = "subject";
    String EULA_TYPE_KEY = "type";
    String GLOBAL_SETTING_AGE_CHECK = "customized_service_over_age";
    String GLOBAL_SETTING_CUSTOMIZED_CONTENT_SERVICE = "customized_content_service";
    String GLOBAL_SETTING_CUSTOMIZED_CONTENT_SERVICE_DATE = "customized_content_service_date";
    String GLOBAL_SETTING_GOOGLE_ANALYTICS_FIREBASE = "analytics_for_firebase";
    String GLOBAL_SETTING_GOOGLE_ANALYTICS_FIREBASE_DATE = "analytics_for_firebase_date";
    /**
     * The all-consent result 3 equals the customized content code 1 combined with the Firebase
     * code 2 (1 | 2).
     */
    int RESULT_CODE_CONSENT_ALL = 3;
    int RESULT_CODE_CONSENT_CUSTOMIZED_CONTENT_SERVICE = 1;
    int RESULT_CODE_CONSENT_DENIED = 0;
    int RESULT_CODE_CONSENT_FIREBASE = 2;
    /**
     * LGAdManager's broadcasts use the literals 1 and 2, which match the customized content and
     * Firebase subject ids.
     */
    int SUBJECT_ID_ALL = 0;
    int SUBJECT_ID_CUSTOMIZED_CONTENT_SERVICE = 1;
    int SUBJECT_ID_FIREBASE = 2;
    int SUBJECT_ID_GLANCE = 3;
    int TYPE_ID_CONSENT = 1;
    int TYPE_ID_ENTER_FIRST = 3;
    int TYPE_ID_NOTICE = 2;
    int TYPE_ID_SETUPWIZARD = 0;
    int UNKNOWN_ID = -1;
}
