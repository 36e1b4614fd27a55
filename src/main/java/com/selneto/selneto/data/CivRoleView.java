/*
 * Record pairing a role id and display name with its permission names and member UUIDs.
 */
package com.selneto.selneto.data;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public record CivRoleView(String roleId, String displayName, Set<String> permissions, List<UUID> members) {
}
