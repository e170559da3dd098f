package com.caldatec.JCservice;

import android.webkit.WebChromeClient;

/** The quick-select page's chrome client: with one set, the page's JavaScript alerts are shown. */
public class ProgressChromeClient extends WebChromeClient {
}
