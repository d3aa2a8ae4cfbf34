package com.prilarel.paytren.Utility;

/** Created by the login screens; they use none of its members. */
public class AppConfig {
}
