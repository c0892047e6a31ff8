/*
 * Rewrites the field paths of validation errors raised by a step so that they name view fields
 * instead of composite-object fields, then hands the exception to the default handler.
 * handleException takes the first view root whose name matches the request object's type name and
 * rewrites each error's paths in place. findIndexedViewPathForIndexedCOPath does the mapping. It
 * walks the CO path's segments against the CO-to-view transformation groups and carries each
 * segment's index over to the view path. A path already under the view's name keeps its text, and
 * so does a path that cannot be mapped.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.DefaultExceptionHandler;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.sdo.cs.base.ValidationErrors;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.CVGroup;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.ViewTransformUtil;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * This step transforms the CO paths in the validation error details to view paths.
 */
public class TransformValidationException extends DefaultExceptionHandler {

    /**
     * Matches one path segment of the form name[digits], such as addresses[2], and captures the
     * name and the index. A segment without brackets, or with a non-numeric index, does not match.
     */
    private static final Pattern INDEXED = Pattern.compile("(?<name>[^\\[\\]]+)\\[(?<index>\\d+)\\]");

    @Override
    public void handleException(Exception e, DataObject csRequest, StepContext stepContext) throws StepException {
        // Only a StepException whose details are ValidationErrors is rewritten. Any other
        // exception reaches the default handler unchanged.
        if (e instanceof StepException) {
            StepException stepException = (StepException) e;
            DataObject details = stepException.getDetails();
            DataObject object = csRequest.getDataObject("object");
            // A request without an object (a list or query by filter) has no view to map to.
            if (details instanceof ValidationErrors && object != null) {
                // The SDO type name of the request object is the view name, used both to find the
                // view root and to recognise paths that are already view paths.
                String viewName = object.getType().getName();
                MrmRepository repository = getRepository(stepContext);
                Collection<ViewRoot> viewRootsByName = repository.getViewConfig().findViewRootsByName(viewName);
                ValidationErrors validationErrors = (ValidationErrors) details;
                List<ValidationError> errors = validationErrors.getError();
                if (errors != null && !viewRootsByName.isEmpty()) {
                    // When several view roots share the name, only the first one returned is used.
                    // With no view root, or no error list, the errors stay as they are.
                    ViewRoot viewRoot = viewRootsByName.iterator().next();
                    for (ValidationError error : errors) {
                        List<String> coFields = error.getField();
                        List<String> viewFields = new ArrayList<>();
                        for (String coPath : coFields) {
                            // A path equal to the view name, or starting with it followed by a
                            // dot, already refers to the view, so it is kept as is.
                            boolean isViewField = coPath.startsWith(viewName + '.') || coPath.equals(viewName);
                            String viewPath = isViewField ? coPath : findIndexedViewPathForIndexedCOPath(repository, viewRoot, coPath);
                            if (viewPath != null) {
                                viewFields.add(viewPath);
                            } else {
                                // An unmappable CO path is kept rather than dropped, so each error
                                // keeps one path per original path, in the same order.
                                viewFields.add(coPath);
                            }
                        }
                        error.setField(viewFields);
                    }
                }
            }
        }
        // Runs for every exception, whether it was rewritten or not.
        super.handleException(e, csRequest, stepContext);
    }

    // maps an indexed CO field path to the indexed view path using the CO-to-view transformation groups
    public static String findIndexedViewPathForIndexedCOPath(MrmRepository mrmRepository, ViewRoot viewRoot, String coPath) {
        // Returns null without a transformation config or a CO-to-view entry for this view, or
        // when no view path can be derived.
        String viewName = viewRoot.getName();
        TransformationConfig transformationConfig = mrmRepository.getTransformationConfig();
        if (transformationConfig == null) {
            return null;
        }
        CO2View co2View = transformationConfig.findCo2View(viewName);
        if (co2View == null) {
            return null;
        }
        String[] srcPathItems = COUtil.splitCoPath(coPath);

        // Finds the last segment that carries an index; only the segments up to and including it
        // are walked as groups. When no segment is indexed, lastIndexed stays 0 and only the first
        // segment is walked.
        int lastIndexed = 0;
        for (int i = srcPathItems.length - 1; i >= 0; i--) {
            String srcPathItem = srcPathItems[i];
            Matcher matcher = INDEXED.matcher(srcPathItem);
            if (matcher.matches()) {
                lastIndexed = i;
                break;
            }
        }

        Map<String, AbstractCVGroup<?, ?>> groupMap = TransformationUtil.groupsBySource(mrmRepository, co2View);

        // currPathBuilder collects the CO segment names without indexes, which is the form the
        // group map is looked up with. viewPathBuilder collects the matching view path, with
        // indexes.
        StringBuilder currPathBuilder = new StringBuilder();
        StringBuilder viewPathBuilder = new StringBuilder();
        for (int i = 0; i <= lastIndexed; i++) {
            String srcPathItem = srcPathItems[i];
            boolean first = (i == 0);
            String name;
            String index;
            Matcher matcher = INDEXED.matcher(srcPathItem);
            if (matcher.matches()) {
                name = matcher.group("name");
                index = matcher.group("index");
            } else {
                name = srcPathItem;
                index = null;
            }
            if (!first) {
                currPathBuilder.append('.');
            }
            currPathBuilder.append(name);
            String groupSrc = currPathBuilder.toString();

            // Only a prefix that is the source of a group adds to the view path; any other segment
            // just extends the CO prefix.
            boolean isGroupRoot = groupMap.containsKey(currPathBuilder.toString());
            if (isGroupRoot) {
                for (Map.Entry<String, AbstractCVGroup<?, ?>> entry : groupMap.entrySet()) {
                    AbstractCVGroup<?, ?> group = entry.getValue();
                    String source = entry.getKey();
                    if (StringUtils.equals(source, groupSrc)) {
                        String target = group.getTargetPath(mrmRepository);
                        String viewGroup = ViewTransformUtil.removeIndex(viewPathBuilder.toString());
                        // The group's target is a full view path, so the part already built, with
                        // indexes removed, is cut off and only the rest is appended. This relies
                        // on the target starting with that part. Example with items Person and
                        // addresses[2], where Person maps to PersonView and Person.addresses maps
                        // to PersonView.addr: the first item gives PersonView. The second cuts
                        // PersonView off PersonView.addr and appends .addr and then [2].
                        String substring = target.substring(viewGroup.length());
                        viewPathBuilder.append(substring);
                        if (index != null) {
                            viewPathBuilder.append('[').append(index).append(']');
                        }
                        break;
                    }
                }
            }
        }
        // groupPath is the unindexed CO path up to the last indexed segment. Whatever follows it
        // and its dot in the index-free coPath is the field inside that group, for example city in
        // Person.addresses[2].city.
        String groupPath = currPathBuilder.toString();
        String fieldPath = ViewTransformUtil.removeIndex(coPath);
        if (fieldPath.length() > groupPath.length()) {
            String fieldInGroup = fieldPath.substring(groupPath.length() + 1);
            AbstractCVGroup<?, ?> group = groupMap.get(groupPath);
            if (group != null) {
                List<CVTransformation> transformations = group.getTransformations();
                for (CVTransformation transformation : transformations) {
                    // A direct transformation whose input field equals that remainder maps it to
                    // the output that has the same name as the input. The first match appends the
                    // output field and returns at once.
                    if ("direct".equals(transformation.getType())) {
                        List<? extends InOut> inputs = transformation.getInputs();
                        for (InOut input : inputs) {
                            String field = input.getField();
                            if (field.equals(fieldInGroup)) {
                                for (InOut out : transformation.getOutputs()) {
                                    if (StringUtils.equals(out.getName(), input.getName())) {
                                        viewPathBuilder.append('.').append(out.getField());
                                        return viewPathBuilder.toString();
                                    }
                                }
                            }
                        }
                    }
                }
                // Without a direct match, a nested group whose source is the remainder supplies
                // its target. If neither matches, the view path ends at the group.
                CVGroup groupBySource = group.findGroupBySource(fieldInGroup);
                if (groupBySource != null) {
                    viewPathBuilder.append('.').append(groupBySource.getTarget());
                }
            }

        }
        // An empty builder means no prefix matched a group, so the caller keeps the CO path.
        return viewPathBuilder.length() == 0 ? null : viewPathBuilder.toString();
    }

    /**
     * Goes through StepHelper; a subclass can override this lookup.
     */
    protected MrmRepository getRepository(StepContext stepContext) throws StepException {
        return StepHelper.getRepository(stepContext);
    }
}
