/*
 * Compares two snapshots of the same stub field by field and records which fields differ as a bit
 * mask, one bit per tracked field, so listeners can test for the changes they care about with
 * changed. When the configuration differs, it also builds a StubConfigurationUpdate for it.
 * toSummaryString walks the set bits from lowest to highest and renders each changed field as its
 * before and after values. toString wraps that summary with the stub id.
 */
package com.zaldarex.server.vie.server.stub.store;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.Stub;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Describes the change to a stub object. Delivered to {@link StubStoreListener}s.
 */
public class StubUpdate {
    /**
     * Separator placed between the before and after value of each field in the summary.
     */
    private static final char TO = '\u00BB';
    /**
     * Each flag is a distinct power of two (1, 2, 4, and so on up to 8192), so flags combine with
     * bitwise OR without overlapping.
     */
    public static final int STATE = 1;
    public static final int BROKEN_REASON = 1 << 1;
    public static final int NAME = 1 << 2;
    public static final int DESCRIPTION = 1 << 3;
    public static final int VERSION = 1 << 4;
    public static final int COMPONENTS = 1 << 5;
    public static final int OPERATIONS = 1 << 6;
    public static final int CONFIGURATION = 1 << 7;
    public static final int AVAILABLE_VERSIONS = 1 << 8;
    public static final int ARTIFACT_ID = 1 << 9;
    public static final int REQUEST_ID = 1 << 10;
    public static final int OBSOLETE_REQUESTS_ID = 1 << 11;
    public static final int ACTIVITY = 1 << 12;
    public static final int INVOCATION_TOTAL = 1 << 13;
    /**
     * Twice the highest flag is 16384, so this is 16383, a mask with all fourteen flag bits set.
     */
    public static final int ALL = INVOCATION_TOTAL + INVOCATION_TOTAL - 1;
    /**
     * The stub identifier.
     */
    public final String stubId;
    /**
     * State of the stub before the update.
     */
    public final Stub before;
    /**
     * State of the stub after the update.
     */
    public final Stub after;
    /**
     * Contains the features that where changed, using 'OR' combinations of the change constants in {@link StubUpdate}.
     * Bits not set indicated their associated reference did not change before to after.
     */
    public final int changes;
    /**
     * The changes between the before and after configurations of the stub; present only when the configuration changed.
     */
    public final Optional<StubConfigurationUpdate> configurationChange;

    public StubUpdate(final Stub before, final Stub after) {
        Preconditions.checkArgument(before != null, "Missing before");
        Preconditions.checkArgument(after != null, "Missing after");
        // Snapshots of different stubs are rejected with IllegalArgumentException, as are the null
        // snapshots checked above.
        Preconditions.checkArgument(before.id.equals(after.id), "Not the same stub");
        stubId = before.id;
        this.before = before;
        this.after = after;

        int changes = 0;
        // Objects.equal is null-safe: two nulls count as unchanged, while null against a value
        // sets the bit. Example: if only name and projectVersion differ, changes ends as NAME |
        // VERSION = 4 | 16 = 20.
        changes |= Objects.equal(before.state, after.state) ? 0 : STATE;
        changes |= Objects.equal(before.brokenReason, after.brokenReason) ? 0 : BROKEN_REASON;
        changes |= Objects.equal(before.name, after.name) ? 0 : NAME;
        changes |= Objects.equal(before.description, after.description) ? 0 : DESCRIPTION;
        changes |= Objects.equal(before.projectVersion, after.projectVersion) ? 0 : VERSION;
        changes |= Objects.equal(before.components, after.components) ? 0 : COMPONENTS;
        changes |= Objects.equal(before.operations, after.operations) ? 0 : OPERATIONS;
        changes |= Objects.equal(before.configuration, after.configuration) ? 0 : CONFIGURATION;
        changes |= Objects.equal(before.availableVersions, after.availableVersions) ? 0 : AVAILABLE_VERSIONS;
        changes |= Objects.equal(before.artifactId, after.artifactId) ? 0 : ARTIFACT_ID;
        changes |= Objects.equal(before.requestId, after.requestId) ? 0 : REQUEST_ID;
        changes |= Objects.equal(before.obsoleteRequestIds, after.obsoleteRequestIds) ? 0 : OBSOLETE_REQUESTS_ID;
        changes |= Objects.equal(before.recentActivity, after.recentActivity) ? 0 : ACTIVITY;
        changes |= Objects.equal(before.invocationCountTotal, after.invocationCountTotal) ? 0 : INVOCATION_TOTAL;
        this.changes = changes;

        // configurationChange is present exactly when the CONFIGURATION bit is set;
        // toSummaryString relies on this when it calls get() without a check.
        if ((this.changes & CONFIGURATION) != 0) {
            configurationChange = Optional.of(new StubConfigurationUpdate(before.configuration, after.configuration));
        } else {
            configurationChange = Optional.absent();
        }
    }

    /**
     * Interrogates if any of the features in given <tt>changes</tt> were changed.
     * <p>
     * Usually just requires one feature, eg:  stubUpdate.changed(StubUpdate.OPERATIONS)
     * </p>
     *
     * @param changes constants describing the feature(s) that might have changed.
     * @return <tt>true</tt> if any of the given features did change.
     */
    public boolean changed(final int changes) {
        // Any value above ALL is rejected, since it names a bit no flag uses. Example: with
        // changes 20, changed(STATE | NAME) tests 20 & 5 = 4, which is non-zero, so it returns
        // true.
        Preconditions.checkArgument(changes <= ALL, "Invalid change specified");
        return (this.changes & changes) != 0;
    }


    /**
     * Produce a concise description of important property changes in the {@link #changes} from {@link #before} to after.
     *
     * @return string describing the changes.
     */
    public String toSummaryString() {
        StringBuilder buffer = new StringBuilder();
        // changes & (changes - 1) clears the lowest set bit, so the loop runs once per changed
        // field. Example with 20: the first pass handles 4, then 20 & 19 = 16 is handled, then 16
        // & 15 = 0 ends the loop.
        for (int changes = this.changes; changes != 0; changes &= (changes - 1)) {
            // Every pass but the first has already cleared at least one bit, so a comma goes
            // before every entry except the first.
            if (changes != this.changes) buffer.append(",");
            // In two's complement, changes & -changes isolates the lowest set bit (for example, 20
            // & -20 = 4), which matches exactly one flag constant.
            switch (changes & -changes) {
                case STATE:
                    buffer.append("state[").append(before.state).append(TO).append(after.state).append("]");
                    break;
                case BROKEN_REASON:
                    buffer.append("reason[").append(before.brokenReason).append(TO).append(after.brokenReason).append("]");
                    break;
                case NAME:
                    buffer.append("name[").append(before.name).append(TO).append(after.name).append("]");
                    break;
                case DESCRIPTION:
                    // Null descriptions count as empty only for finding the shared prefix; the
                    // descriptions themselves go to abbreviate unchanged.
                    String commonPrefix = Strings.commonPrefix(
                            Optional.fromNullable(before.description).or(""),
                            Optional.fromNullable(after.description).or(""));
                    // Each description is cut to at most 20 characters, with the window shifted
                    // toward the shared prefix length so the part where the two begin to differ
                    // stays visible.
                    buffer.append("description[")
                            .append(StringUtils.abbreviate(before.description, commonPrefix.length(), 20))
                            .append(TO)
                            .append(StringUtils.abbreviate(after.description, commonPrefix.length(), 20))
                            .append("]");
                    break;
                case VERSION:
                    buffer.append("version[").append(before.projectVersion).append(TO).append(after.projectVersion).append("]");
                    break;
                case COMPONENTS:
                    buffer.append("components[").append(before.components).append(TO).append(after.components).append("]");
                    break;
                case OPERATIONS:
                    buffer.append("operations[").append(before.operations).append(TO).append(after.operations).append("]");
                    break;
                case CONFIGURATION:
                    buffer.append(configurationChange.get());
                    break;
                case AVAILABLE_VERSIONS:
                    // Only the version of each entry is collected, into unordered sets, so a
                    // change confined to other fields of the entries can print identical before
                    // and after sets.
                    Set<Version> b = new HashSet<>();
                    for (Stub.StubVersion available : before.availableVersions) {
                        b.add(available.version);
                    }
                    Set<Version> a = new HashSet<>();
                    for (Stub.StubVersion available : after.availableVersions) {
                        a.add(available.version);
                    }
                    buffer.append("versions[").append(b).append(TO).append(a).append("]");
                    break;
                case ARTIFACT_ID:
                    buffer.append("artifactId[").append(before.artifactId).append(TO).append(after.artifactId).append("]");
                    break;
                case REQUEST_ID:
                    buffer.append("request[").append(before.requestId).append(TO).append(after.requestId).append("]");
                    break;
                case OBSOLETE_REQUESTS_ID:
                    // Shows only ids present after but not before. Ids that were dropped are not
                    // listed, so a change made only of removals prints an empty newly-obsolete[].
                    Set<String> added = Sets.difference(after.obsoleteRequestIds, before.obsoleteRequestIds);
                    buffer.append("newly-obsolete[").append(Joiner.on(',').join(added)).append("]");
                    break;
                case ACTIVITY:
                    // Activity values are not printed, only the fact that they changed.
                    buffer.append("activity[changed]");
                    break;
                case INVOCATION_TOTAL:
                    buffer.append("invocationCount[").append(before.invocationCountTotal).append(TO).append(after.invocationCountTotal).append("]");
                    break;
                default:
                    break;
            }
        }
        return buffer.toString();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Uses before.id, which the constructor has checked equals after.id.
        buffer.append("StubUpdate[").append(before.id).append("](");
        buffer.append(toSummaryString());
        return buffer.append(")").toString();
    }

}
