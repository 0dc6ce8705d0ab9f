/*
 * Single-method command that the send service runs with an intent's extras.
 */
package com.quickblox.module.videochat.core.service;

import android.os.Bundle;

public interface ServiceCommand {
    void execute(Bundle bundle);
}
