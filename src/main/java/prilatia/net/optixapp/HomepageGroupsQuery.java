// Written by hand in the form Apollo Android 2.5's Java codegen gives (apollo-compiler is not
// served here), with only the fields the app reads.
package prilatia.net.optixapp;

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
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

/**
 * Query with two required string variables whose response is a list of groups, each carrying its
 * own list of items.
 */
public final class HomepageGroupsQuery implements Query<HomepageGroupsQuery.Data, HomepageGroupsQuery.Data, HomepageGroupsQuery.Variables> {
  public static final String OPERATION_ID = "d9cb2fda5c52a10516d2ddd1767022c61aca580d05c9911045342485bc77ad16";

  /**
   * The document nests items inside each group; HomepageGroup.$responseFields and
   * Item.$responseFields mirror the two selection sets in order.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query HomepageGroups($location_id: String!, $organization_id: String!) { homepageGroups(location_id: $location_id, organization_id: $organization_id) { group_id title type items { title subtitle image_url link_url } } }");

  /**
   * Same string as the operation name inside QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = () -> "HomepageGroups";

  private final HomepageGroupsQuery.Variables variables;

  /**
   * Both variables are non-null in the document, so either null throws here, location_id being
   * checked first.
   */
  public HomepageGroupsQuery(String location_id, String organization_id) {
    Utils.checkNotNull(location_id, "location_id == null");
    Utils.checkNotNull(organization_id, "organization_id == null");
    variables = new HomepageGroupsQuery.Variables(location_id, organization_id);
  }

  @Override public String operationId() { return OPERATION_ID; }

  @Override public String queryDocument() { return QUERY_DOCUMENT; }

  /**
   * Identity: the operation's data type and the type callers receive are the same class.
   */
  @Override public HomepageGroupsQuery.Data wrapData(HomepageGroupsQuery.Data data) { return data; }

  @Override public HomepageGroupsQuery.Variables variables() { return variables; }

  /**
   * Each call gives a new Mapper whose HomepageGroup.Mapper, with its own Item.Mapper, is reused
   * for every group.
   */
  @Override public ResponseFieldMapper<HomepageGroupsQuery.Data> responseFieldMapper() { return new Data.Mapper(); }

  public static Builder builder() { return new Builder(); }

  @Override public OperationName name() { return OPERATION_NAME; }

  @Override
  public Response<HomepageGroupsQuery.Data> parse(BufferedSource source, ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // All four parse overloads reach this one, which hands the source and this query, with its
    // field mapper, to the Apollo parser.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<HomepageGroupsQuery.Data> parse(ByteString byteString, ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // The bytes are wrapped in an okio Buffer so the BufferedSource overload can read them.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override public Response<HomepageGroupsQuery.Data> parse(BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override public Response<HomepageGroupsQuery.Data> parse(ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override public ByteString composeRequestBody(ScalarTypeAdapters scalarTypeAdapters) {
    // Persisted queries off and the full document included unless the three-argument overload is
    // used.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, ScalarTypeAdapters scalarTypeAdapters) {
    // Exposes both request-body flags to the caller; the other two overloads fix them at false and
    // true.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Both setters return the builder for chaining; nothing is checked until build().
   */
  public static final class Builder {
    private String location_id;
    private String organization_id;

    Builder() {
    }

    public Builder location_id(String location_id) {
      this.location_id = location_id;
      return this;
    }

    public Builder organization_id(String organization_id) {
      this.organization_id = organization_id;
      return this;
    }

    /**
     * An unset field stays null and is rejected by the constructor.
     */
    public HomepageGroupsQuery build() {
      return new HomepageGroupsQuery(location_id, organization_id);
    }
  }

  public static final class Variables extends Operation.Variables {
    private final String location_id;
    private final String organization_id;

    /**
     * Filled in the constructor as location_id then organization_id, so valueMap iterates in that
     * order, for example {location_id=L1, organization_id=O1}.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(String location_id, String organization_id) {
      this.location_id = location_id;
      this.organization_id = organization_id;
      this.valueMap.put("location_id", location_id);
      this.valueMap.put("organization_id", organization_id);
    }

    /**
     * Returned read-only; callers cannot add or drop variables.
     */
    @Override public Map<String, Object> valueMap() { return Collections.unmodifiableMap(valueMap); }

    @Override public InputFieldMarshaller marshaller() {
      // Writes both variables in the same order as valueMap, under the names the document
      // declares.
      return writer -> {
        writer.writeString("location_id", location_id);
        writer.writeString("organization_id", organization_id);
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * Both arguments refer to document variables by name, and the list itself is optional, so
     * homepageGroups() can be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("homepageGroups", "homepageGroups", new UnmodifiableMapBuilder<String, Object>(2)
        .put("location_id", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "location_id").build())
        .put("organization_id", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "organization_id").build())
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the response's list is null; nothing here checks it.
     */
    final List<HomepageGroup> homepageGroups;

    public Data(List<HomepageGroup> homepageGroups) {
      this.homepageGroups = homepageGroups;
    }

    public List<HomepageGroup> homepageGroups() { return this.homepageGroups; }

    @Override public ResponseFieldMarshaller marshaller() {
      // Groups are written as nested objects, each through HomepageGroup's marshaller, which in
      // turn writes its items.
      return writer -> writer.writeList($responseFields[0], homepageGroups, (ResponseWriter.ListWriter<HomepageGroup>) (items, listItemWriter) -> {
        for (HomepageGroup item : items) {
          listItemWriter.writeObject(item.marshaller());
        }
      });
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every element of homepageGroups.
       */
      final HomepageGroup.Mapper homepageGroupFieldMapper = new HomepageGroup.Mapper();

      @Override public Data map(ResponseReader reader) {
        // readList invokes this lambda per element; readObject supplies a reader scoped to that
        // element.
        final List<HomepageGroup> homepageGroups = reader.readList($responseFields[0], (ResponseReader.ListReader<HomepageGroup>) listItemReader ->
            listItemReader.readObject((ResponseReader.ObjectReader<HomepageGroup>) homepageGroupFieldMapper::map));
        return new Data(homepageGroups);
      }
    }
  }

  public static class HomepageGroup {
    /**
     * group_id, title and items are required and type is optional; the index order here drives the
     * marshaller and the Mapper.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("group_id", "group_id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("type", "type", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("items", "items", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final String group_id;
    final String title;
    final String type;
    /**
     * Unlike the top-level list, items must be non-null; an empty list passes.
     */
    final List<Item> items;

    public HomepageGroup(String group_id, String title, String type, List<Item> items) {
      // checkNotNull returns its argument, so each required field is checked and stored in one
      // step; a null group_id, title or items throws before the object exists.
      this.group_id = Utils.checkNotNull(group_id, "group_id == null");
      this.title = Utils.checkNotNull(title, "title == null");
      this.type = type;
      this.items = Utils.checkNotNull(items, "items == null");
    }

    public String group_id() { return this.group_id; }

    public String title() { return this.title; }

    public String type() { return this.type; }

    public List<Item> items() { return this.items; }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        writer.writeString($responseFields[0], group_id);
        writer.writeString($responseFields[1], title);
        writer.writeString($responseFields[2], type);
        // The lambda's items parameter shadows the field and receives the list passed to
        // writeList, here this.items.
        writer.writeList($responseFields[3], items, (ResponseWriter.ListWriter<Item>) (items, listItemWriter) -> {
          for (Item item : items) {
            listItemWriter.writeObject(item.marshaller());
          }
        });
      };
    }

    public static final class Mapper implements ResponseFieldMapper<HomepageGroup> {
      /**
       * One Item.Mapper per HomepageGroup.Mapper, shared across all groups.
       */
      final Item.Mapper itemFieldMapper = new Item.Mapper();

      @Override public HomepageGroup map(ResponseReader reader) {
        // Fields are read by index in declaration order; a null group_id or title from the
        // response surfaces as an exception from the constructor below.
        final String group_id = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String type = reader.readString($responseFields[2]);
        // Items are read with the Item.Mapper held by this mapper, so one HomepageGroup.Mapper
        // serves all groups and their items.
        final List<Item> items = reader.readList($responseFields[3], (ResponseReader.ListReader<Item>) listItemReader ->
            listItemReader.readObject((ResponseReader.ObjectReader<Item>) itemFieldMapper::map));
        return new HomepageGroup(group_id, title, type, items);
      }
    }
  }

  public static class Item {
    /**
     * Only title is required; subtitle, image_url and link_url may be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("title", "title", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("subtitle", "subtitle", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("image_url", "image_url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_url", "link_url", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String title;
    final String subtitle;
    final String image_url;
    final String link_url;

    public Item(String title, String subtitle, String image_url, String link_url) {
      // A null title throws here; the other three are stored as given.
      this.title = Utils.checkNotNull(title, "title == null");
      this.subtitle = subtitle;
      this.image_url = image_url;
      this.link_url = link_url;
    }

    public String title() { return this.title; }

    public String subtitle() { return this.subtitle; }

    public String image_url() { return this.image_url; }

    public String link_url() { return this.link_url; }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        // Written in index order, matching the Mapper's reads.
        writer.writeString($responseFields[0], title);
        writer.writeString($responseFields[1], subtitle);
        writer.writeString($responseFields[2], image_url);
        writer.writeString($responseFields[3], link_url);
      };
    }

    public static final class Mapper implements ResponseFieldMapper<Item> {
      @Override public Item map(ResponseReader reader) {
        // Each readString uses the field at the same index as the constructor argument it feeds.
        final String title = reader.readString($responseFields[0]);
        final String subtitle = reader.readString($responseFields[1]);
        final String image_url = reader.readString($responseFields[2]);
        final String link_url = reader.readString($responseFields[3]);
        return new Item(title, subtitle, image_url, link_url);
      }
    }
  }
}
