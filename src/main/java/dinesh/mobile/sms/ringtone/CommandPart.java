package dinesh.mobile.sms.ringtone;

/**
 * One part of a command; the ringing-tone-programming part holds nothing more than its code, which
 * getBytes writes.
 */
public class CommandPart {
}
