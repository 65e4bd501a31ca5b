package com.bellavel.dpg.ota.sc.simulacrum.utils;

import java.util.UUID;

/**
 * Hands out random (type 4) UUIDs as strings.
 */
public class UUIDGenerator {

	public String getNextId() {
		return UUID.randomUUID().toString();
	}
}
