// Written by hand in the form Apollo Android 2.5's Java codegen gives (apollo-compiler is not
// served here), with only the fields the app reads.
package prilatia.net.optixapp;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import prilatia.net.optixapp.type.MobileAppCheckScreen;
import prilatia.net.optixapp.type.MobileAppPlatform;

/**
 * Query with ten optional variables, each wrapped in Input so an unset variable can be left out of
 * the request, and a single nullable response object of ten fields.
 */
public final class MobileAppCheckQuery implements Query<MobileAppCheckQuery.Data, MobileAppCheckQuery.Data, MobileAppCheckQuery.Variables> {
  public static final String OPERATION_ID = "78692e85e496398506d80deb0b6c3cfd08b78ec42f276df6cc2a90b2e45134d2";

  /**
   * Every variable in the document is nullable, which is why the constructor checks nothing; the
   * ten selected fields match MobileAppCheck.$responseFields in order.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query MobileAppCheck($user_id: String, $auth_token: String, $member_id: String, $location_id: String, $organization_id: String, $device_id: String, $app_platform: MobileAppPlatform, $app_version: String, $app_package_name: String, $os_version: String) { mobileAppCheck(user_id: $user_id, auth_token: $auth_token, member_id: $member_id, location_id: $location_id, organization_id: $organization_id, device_id: $device_id, app_platform: $app_platform, app_version: $app_version, app_package_name: $app_package_name, os_version: $os_version) { do_not_repeat_until message_screen canvas_url title message link_to link_text should_authenticate should_select_organization should_select_location } }");

  /**
   * name() returns this lambda; the string equals the operation name in the document.
   */
  public static final OperationName OPERATION_NAME = () -> "MobileAppCheck";

  private final MobileAppCheckQuery.Variables variables;

  /**
   * Each argument must be an Input, absent or defined, never null, because Variables reads
   * .defined on every one; the builder meets this by starting every field as Input.absent().
   */
  public MobileAppCheckQuery(Input<String> user_id, Input<String> auth_token, Input<String> member_id, Input<String> location_id, Input<String> organization_id, Input<String> device_id, Input<MobileAppPlatform> app_platform, Input<String> app_version, Input<String> app_package_name, Input<String> os_version) {
    variables = new MobileAppCheckQuery.Variables(user_id, auth_token, member_id, location_id, organization_id, device_id, app_platform, app_version, app_package_name, os_version);
  }

  @Override public String operationId() { return OPERATION_ID; }

  @Override public String queryDocument() { return QUERY_DOCUMENT; }

  /**
   * Identity, since raw and wrapped data share one type.
   */
  @Override public MobileAppCheckQuery.Data wrapData(MobileAppCheckQuery.Data data) { return data; }

  /**
   * The same Variables object is returned on every call.
   */
  @Override public MobileAppCheckQuery.Variables variables() { return variables; }

  /**
   * Every call builds a new Mapper; its MobileAppCheck.Mapper reads the single nested object.
   */
  @Override public ResponseFieldMapper<MobileAppCheckQuery.Data> responseFieldMapper() { return new Data.Mapper(); }

  public static Builder builder() { return new Builder(); }

  @Override public OperationName name() { return OPERATION_NAME; }

  @Override
  public Response<MobileAppCheckQuery.Data> parse(BufferedSource source, ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // The other three parse overloads route here, with a Buffer around ByteString input or with
    // the default scalar adapters.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<MobileAppCheckQuery.Data> parse(ByteString byteString, ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Lets the BufferedSource overload read ByteString input.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override public Response<MobileAppCheckQuery.Data> parse(BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override public Response<MobileAppCheckQuery.Data> parse(ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override public ByteString composeRequestBody(ScalarTypeAdapters scalarTypeAdapters) {
    // Default body: no automatic persisted queries, full query document included.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, ScalarTypeAdapters scalarTypeAdapters) {
    // The only overload that lets the caller turn persisted queries on or leave the document out.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  public static final class Builder {
    /**
     * Every builder field starts absent, so a variable whose setter is never called is left out of
     * valueMap and of the request body.
     */
    private Input<String> user_id = Input.absent();
    private Input<String> auth_token = Input.absent();
    private Input<String> member_id = Input.absent();
    private Input<String> location_id = Input.absent();
    private Input<String> organization_id = Input.absent();
    private Input<String> device_id = Input.absent();
    private Input<MobileAppPlatform> app_platform = Input.absent();
    private Input<String> app_version = Input.absent();
    private Input<String> app_package_name = Input.absent();
    private Input<String> os_version = Input.absent();

    /**
     * Package-private; callers start from builder().
     */
    Builder() {
    }
    /**
     * Input.fromNullable marks the value defined even when it is null, so calling user_id(null)
     * sends user_id as an explicit null, while never calling it leaves user_id out of both
     * valueMap and the written variables.
     */
    public Builder user_id(String user_id) { this.user_id = Input.fromNullable(user_id); return this; }
    public Builder auth_token(String auth_token) { this.auth_token = Input.fromNullable(auth_token); return this; }
    public Builder member_id(String member_id) { this.member_id = Input.fromNullable(member_id); return this; }
    public Builder location_id(String location_id) { this.location_id = Input.fromNullable(location_id); return this; }
    public Builder organization_id(String organization_id) { this.organization_id = Input.fromNullable(organization_id); return this; }
    public Builder device_id(String device_id) { this.device_id = Input.fromNullable(device_id); return this; }
    /**
     * The enum is stored as is and turned into its raw string only when marshalled.
     */
    public Builder app_platform(MobileAppPlatform app_platform) { this.app_platform = Input.fromNullable(app_platform); return this; }
    public Builder app_version(String app_version) { this.app_version = Input.fromNullable(app_version); return this; }
    public Builder app_package_name(String app_package_name) { this.app_package_name = Input.fromNullable(app_package_name); return this; }
    public Builder os_version(String os_version) { this.os_version = Input.fromNullable(os_version); return this; }
    /**
     * Passes all ten inputs in document order to the constructor; build() can be called with none
     * set, giving a request with no variables.
     */
    public MobileAppCheckQuery build() {
      return new MobileAppCheckQuery(user_id, auth_token, member_id, location_id, organization_id, device_id, app_platform, app_version, app_package_name, os_version);
    }
  }

  /**
   * Keeps each Input as given; its defined flag separates an omitted variable from an explicit
   * null in both valueMap and the marshaller.
   */
  public static final class Variables extends Operation.Variables {
    private final Input<String> user_id;
    private final Input<String> auth_token;
    private final Input<String> member_id;
    private final Input<String> location_id;
    private final Input<String> organization_id;
    private final Input<String> device_id;
    private final Input<MobileAppPlatform> app_platform;
    private final Input<String> app_version;
    private final Input<String> app_package_name;
    private final Input<String> os_version;

    /**
     * Holds only defined variables, in document order; with user_id set to U1 and app_version set
     * to null it is {user_id=U1, app_version=null}.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(Input<String> user_id, Input<String> auth_token, Input<String> member_id, Input<String> location_id, Input<String> organization_id, Input<String> device_id, Input<MobileAppPlatform> app_platform, Input<String> app_version, Input<String> app_package_name, Input<String> os_version) {
      this.user_id = user_id;
      this.auth_token = auth_token;
      this.member_id = member_id;
      this.location_id = location_id;
      this.organization_id = organization_id;
      this.device_id = device_id;
      this.app_platform = app_platform;
      this.app_version = app_version;
      this.app_package_name = app_package_name;
      this.os_version = os_version;
      // Each put is guarded by defined, so absent inputs never appear as keys while a defined null
      // appears with a null value.
      if (user_id.defined) this.valueMap.put("user_id", user_id.value);
      if (auth_token.defined) this.valueMap.put("auth_token", auth_token.value);
      if (member_id.defined) this.valueMap.put("member_id", member_id.value);
      if (location_id.defined) this.valueMap.put("location_id", location_id.value);
      if (organization_id.defined) this.valueMap.put("organization_id", organization_id.value);
      if (device_id.defined) this.valueMap.put("device_id", device_id.value);
      // Unlike the marshaller, valueMap stores the enum object itself, not its raw string.
      if (app_platform.defined) this.valueMap.put("app_platform", app_platform.value);
      if (app_version.defined) this.valueMap.put("app_version", app_version.value);
      if (app_package_name.defined) this.valueMap.put("app_package_name", app_package_name.value);
      if (os_version.defined) this.valueMap.put("os_version", os_version.value);
    }

    /**
     * Read-only view over the map filled in the constructor.
     */
    @Override public Map<String, Object> valueMap() { return Collections.unmodifiableMap(valueMap); }

    @Override public InputFieldMarshaller marshaller() {
      return writer -> {
        // Same guards as valueMap: only defined inputs are written, in document order.
        if (user_id.defined) writer.writeString("user_id", user_id.value);
        if (auth_token.defined) writer.writeString("auth_token", auth_token.value);
        if (member_id.defined) writer.writeString("member_id", member_id.value);
        if (location_id.defined) writer.writeString("location_id", location_id.value);
        if (organization_id.defined) writer.writeString("organization_id", organization_id.value);
        if (device_id.defined) writer.writeString("device_id", device_id.value);
        // The enum goes out as rawValue(); a defined null is written as null without calling
        // rawValue, and an absent input writes nothing.
        if (app_platform.defined) writer.writeString("app_platform", app_platform.value != null ? app_platform.value.rawValue() : null);
        if (app_version.defined) writer.writeString("app_version", app_version.value);
        if (app_package_name.defined) writer.writeString("app_package_name", app_package_name.value);
        if (os_version.defined) writer.writeString("os_version", os_version.value);
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * All ten arguments are variable references named like the variables, and the object field is
     * optional, so mobileAppCheck() may be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("mobileAppCheck", "mobileAppCheck", new UnmodifiableMapBuilder<String, Object>(10)
        .put("user_id", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "user_id").build())
        .put("auth_token", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "auth_token").build())
        .put("member_id", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "member_id").build())
        .put("location_id", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "location_id").build())
        .put("organization_id", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "organization_id").build())
        .put("device_id", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "device_id").build())
        .put("app_platform", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "app_platform").build())
        .put("app_version", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "app_version").build())
        .put("app_package_name", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "app_package_name").build())
        .put("os_version", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "os_version").build())
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the response carries no mobileAppCheck object; nothing here checks it.
     */
    final MobileAppCheck mobileAppCheck;

    public Data(MobileAppCheck mobileAppCheck) {
      this.mobileAppCheck = mobileAppCheck;
    }

    public MobileAppCheck mobileAppCheck() { return this.mobileAppCheck; }

    @Override public ResponseFieldMarshaller marshaller() {
      // A null object is written as null instead of dereferencing its marshaller.
      return writer -> writer.writeObject($responseFields[0], mobileAppCheck != null ? mobileAppCheck.marshaller() : null);
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final MobileAppCheck.Mapper mobileAppCheckFieldMapper = new MobileAppCheck.Mapper();

      @Override public Data map(ResponseReader reader) {
        // readObject hands the nested reader to the shared MobileAppCheck mapper.
        final MobileAppCheck mobileAppCheck = reader.readObject($responseFields[0], (ResponseReader.ObjectReader<MobileAppCheck>) mobileAppCheckFieldMapper::map);
        return new Data(mobileAppCheck);
      }
    }
  }

  /**
   * Holder for the response object; its Mapper builds it from a response, callers may build it
   * directly, and marshaller() writes it back.
   */
  public static class MobileAppCheck {
    /**
     * Every field is optional, and message_screen is declared an enum but travels as a string. The
     * index order is shared by the marshaller, the Mapper and the constructor, so an added field
     * needs an entry here, a getter, a constructor parameter, a write and a read at the same
     * index.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forInt("do_not_repeat_until", "do_not_repeat_until", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forEnum("message_screen", "message_screen", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("canvas_url", "canvas_url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("message", "message", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_to", "link_to", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_text", "link_text", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("should_authenticate", "should_authenticate", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("should_select_organization", "should_select_organization", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("should_select_location", "should_select_location", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Boxed types keep a missing value as null rather than 0 or false; for example
     * should_authenticate() may return null, and using it directly in a condition then throws
     * NullPointerException.
     */
    final Integer do_not_repeat_until;
    final MobileAppCheckScreen message_screen;
    final String canvas_url;
    final String title;
    final String message;
    final String link_to;
    final String link_text;
    final Boolean should_authenticate;
    final Boolean should_select_organization;
    final Boolean should_select_location;

    /**
     * No checks: any of the ten fields may be null.
     */
    public MobileAppCheck(Integer do_not_repeat_until, MobileAppCheckScreen message_screen, String canvas_url, String title, String message, String link_to, String link_text, Boolean should_authenticate, Boolean should_select_organization, Boolean should_select_location) {
      this.do_not_repeat_until = do_not_repeat_until;
      this.message_screen = message_screen;
      this.canvas_url = canvas_url;
      this.title = title;
      this.message = message;
      this.link_to = link_to;
      this.link_text = link_text;
      this.should_authenticate = should_authenticate;
      this.should_select_organization = should_select_organization;
      this.should_select_location = should_select_location;
    }

    public Integer do_not_repeat_until() { return this.do_not_repeat_until; }

    public MobileAppCheckScreen message_screen() { return this.message_screen; }

    public String canvas_url() { return this.canvas_url; }

    public String title() { return this.title; }

    public String message() { return this.message; }

    public String link_to() { return this.link_to; }

    public String link_text() { return this.link_text; }

    public Boolean should_authenticate() { return this.should_authenticate; }

    public Boolean should_select_organization() { return this.should_select_organization; }

    public Boolean should_select_location() { return this.should_select_location; }

    /**
     * Writes every field, nulls included, in index order.
     */
    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        // writeInt takes the boxed Integer, so a null do_not_repeat_until is written as null.
        writer.writeInt($responseFields[0], do_not_repeat_until);
        // The enum is turned back into its raw string, the same form the Mapper reads.
        writer.writeString($responseFields[1], message_screen != null ? message_screen.rawValue() : null);
        writer.writeString($responseFields[2], canvas_url);
        writer.writeString($responseFields[3], title);
        writer.writeString($responseFields[4], message);
        writer.writeString($responseFields[5], link_to);
        writer.writeString($responseFields[6], link_text);
        // Booleans stay boxed, so null is written as null rather than false.
        writer.writeBoolean($responseFields[7], should_authenticate);
        writer.writeBoolean($responseFields[8], should_select_organization);
        writer.writeBoolean($responseFields[9], should_select_location);
      };
    }

    /**
     * Holds no state, so Data.Mapper keeps a single instance for the whole read.
     */
    public static final class Mapper implements ResponseFieldMapper<MobileAppCheck> {
      @Override public MobileAppCheck map(ResponseReader reader) {
        // Reads by index in the same order as $responseFields; changing one side without the other
        // misreads fields.
        final Integer do_not_repeat_until = reader.readInt($responseFields[0]);
        final String message_screenStr = reader.readString($responseFields[1]);
        // Conversion to the enum is left to safeValueOf; a null string skips it and leaves
        // message_screen null.
        final MobileAppCheckScreen message_screen = message_screenStr != null ? MobileAppCheckScreen.safeValueOf(message_screenStr) : null;
        final String canvas_url = reader.readString($responseFields[2]);
        final String title = reader.readString($responseFields[3]);
        final String message = reader.readString($responseFields[4]);
        final String link_to = reader.readString($responseFields[5]);
        final String link_text = reader.readString($responseFields[6]);
        // readBoolean returns a Boolean, so a null flag stays null.
        final Boolean should_authenticate = reader.readBoolean($responseFields[7]);
        final Boolean should_select_organization = reader.readBoolean($responseFields[8]);
        final Boolean should_select_location = reader.readBoolean($responseFields[9]);
        // Arguments follow the constructor's order, which is the $responseFields order.
        return new MobileAppCheck(do_not_repeat_until, message_screen, canvas_url, title, message, link_to, link_text, should_authenticate, should_select_organization, should_select_location);
      }
    }
  }
}
