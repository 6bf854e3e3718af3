/* Stand-in for the MeChat SDK's online config (no settings used). */
package com.mechat.mechatlibrary;

public class MCOnlineConfig {
}
