// Stands in for CDT: a C project's build settings, read from and written to the project's
// .cproject file in a small XML format of this stand-in:
// <cproject id="managed project id">
//   <configuration name="" buildPath="" prebuildStep="" postbuildStep="">
//     <reference key="" value=""/>
//     <tool id=""><option id="" valueType="string" value=""/>
//       <option id="" valueType="includePath"><listOptionValue value=""/></option></tool>
//     <entry name="" flags="0" excluding="a|b"/>
//     <resource workspacePath="/project/folder" resourceType="2"/> (refresh scope; IResource type)
//   </configuration>
// </cproject>
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.resources.RefreshExclusion;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Unlike CDT, where the project description and the managed build info are separate objects, this
 * class is both, so a description here can be cast to ManagedBuildInfo.
 */
public class ManagedBuildInfo implements IManagedBuildInfo, ICProjectDescription {
    private static final String FILE = ".cproject";

    /** The descriptions handed out for editing and not saved yet: a project's build info. */
    private static final Map<IProject, ManagedBuildInfo> EDITED = new ConcurrentHashMap<>();

    private final IProject project;
    private final ManagedProject managedProject;
    private final List<Configuration> configurations = new ArrayList<>();

    private ManagedBuildInfo(IProject project, ManagedProject managedProject) {
        this.project = project;
        this.managedProject = managedProject;
    }

    /** Reads the project's settings afresh, to be edited and saved; null when it has none. */
    public static ManagedBuildInfo edit(IProject project) throws CoreException {
        ManagedBuildInfo info = load(project);
        if (info != null) {
            EDITED.put(project, info);
        }
        return info;
    }

    /** The settings being edited, else those saved; null when the project has none. */
    public static ManagedBuildInfo get(IProject project) throws CoreException {
        ManagedBuildInfo info = EDITED.get(project);
        return info != null ? info : load(project);
    }

    public static ManagedBuildInfo load(IProject project) throws CoreException {
        File file = project.getLocation().append(FILE).toFile();
        if (!file.isFile()) {
            return null;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            ManagedBuildInfo info = new ManagedBuildInfo(project, new ManagedProject(root.getAttribute("id")));
            IWorkspaceRoot wsRoot = project.getWorkspace().getRoot();
            for (Element c : elements(root, "configuration")) {
                Configuration cfg = new Configuration(c.getAttribute("name"));
                cfg.buildPath = c.getAttribute("buildPath");
                cfg.prebuildStep = c.getAttribute("prebuildStep");
                cfg.postbuildStep = c.getAttribute("postbuildStep");
                for (Element r : elements(c, "reference")) {
                    cfg.referenceInfo.put(r.getAttribute("key"), r.getAttribute("value"));
                }
                for (Element t : elements(c, "tool")) {
                    Tool tool = new Tool(t.getAttribute("id"));
                    for (Element o : elements(t, "option")) {
                        int type = Option.TYPES.indexOf(o.getAttribute("valueType"));
                        Object value = type > Option.STRING
                                ? elements(o, "listOptionValue").stream().map(v -> v.getAttribute("value"))
                                        .collect(Collectors.toList())
                                : o.getAttribute("value");
                        tool.options.add(new Option(o.getAttribute("id"), type, value));
                    }
                    cfg.tools.add(tool);
                }
                cfg.sourceEntries = elements(c, "entry").stream().map(e -> new CSourceEntry(e.getAttribute("name"),
                        Arrays.stream(e.getAttribute("excluding").split("\\|")).filter(s -> !s.isEmpty())
                                .map(Path::new).toArray(IPath[]::new),
                        Integer.parseInt(e.getAttribute("flags")))).toArray(ICSourceEntry[]::new);
                for (Element r : elements(c, "resource")) {
                    IPath path = new Path(r.getAttribute("workspacePath"));
                    int type = Integer.parseInt(r.getAttribute("resourceType"));
                    // Exclusions are not kept: each resource loads with an empty list and save
                    // writes none, whereas CDT stores a scope's exclusions with it.
                    cfg.refreshResources.put(type == IResource.PROJECT ? wsRoot.getProject(path.lastSegment())
                            : type == IResource.FOLDER ? wsRoot.getFolder(path) : wsRoot.getFile(path),
                            new ArrayList<>());
                }
                info.configurations.add(cfg);
            }
            return info;
        } catch (ParserConfigurationException | SAXException | IOException | RuntimeException e) {
            throw error(e);
        }
    }

    /** Writes these settings to the project's .cproject. */
    public void save(IProject target) throws CoreException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = add(doc, doc, "cproject", "id", managedProject.getId());
            for (Configuration cfg : configurations) {
                Element c = add(doc, root, "configuration", "name", cfg.name, "buildPath", cfg.buildPath,
                        "prebuildStep", cfg.prebuildStep, "postbuildStep", cfg.postbuildStep);
                cfg.referenceInfo.forEach((k, v) -> add(doc, c, "reference", "key", k, "value", v));
                for (Tool tool : cfg.tools) {
                    Element t = add(doc, c, "tool", "id", tool.id);
                    for (Option opt : tool.options) {
                        Element o = add(doc, t, "option", "id", opt.id, "valueType", Option.TYPES.get(opt.valueType));
                        if (opt.value instanceof List) {
                            ((List<?>) opt.value).forEach(v -> add(doc, o, "listOptionValue", "value", (String) v));
                        } else {
                            o.setAttribute("value", (String) opt.value);
                        }
                    }
                }
                for (ICSourceEntry e : cfg.sourceEntries) {
                    add(doc, c, "entry", "name", e.getName(), "flags", String.valueOf(e.getFlags()), "excluding",
                            Arrays.stream(e.getExclusionPatterns()).map(IPath::toString).collect(Collectors.joining("|")));
                }
                cfg.refreshResources.keySet().forEach(r -> add(doc, c, "resource", "workspacePath",
                        r.getFullPath().toString(), "resourceType", String.valueOf(r.getType())));
            }
            Transformer out = TransformerFactory.newInstance().newTransformer();
            out.setOutputProperty(OutputKeys.INDENT, "yes");
            out.transform(new DOMSource(doc), new StreamResult(target.getLocation().append(FILE).toFile()));
        } catch (ParserConfigurationException | TransformerException e) {
            throw error(e);
        }
        EDITED.remove(target, this);
        target.getFile(FILE).refreshLocal(IResource.DEPTH_ZERO, null);
    }

    /** The refresh scope of each configuration, by configuration name. */
    public HashMap<String, HashMap<IResource, List<RefreshExclusion>>> getRefreshScopes() {
        HashMap<String, HashMap<IResource, List<RefreshExclusion>>> scopes = new HashMap<>();
        configurations.forEach(cfg -> scopes.put(cfg.name, new HashMap<>(cfg.refreshResources)));
        return scopes;
    }

    public void setRefreshScopes(Map<String, HashMap<IResource, List<RefreshExclusion>>> scopes) {
        configurations.forEach(cfg -> cfg.refreshResources = new HashMap<>(scopes.getOrDefault(cfg.name, new HashMap<>())));
    }

    public IProject getProject() {
        return project;
    }

    @Override
    public ManagedProject getManagedProject() {
        return managedProject;
    }

    @Override
    public ICConfigurationDescription[] getConfigurations() {
        return configurations.toArray(new ICConfigurationDescription[0]);
    }

    private static List<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return IntStream.range(0, nodes.getLength()).mapToObj(i -> (Element) nodes.item(i)).collect(Collectors.toList());
    }

    private static Element add(Document doc, org.w3c.dom.Node parent, String tag, String... attributes) {
        Element e = doc.createElement(tag);
        for (int i = 0; i < attributes.length; i += 2) {
            e.setAttribute(attributes[i], attributes[i + 1]);
        }
        parent.appendChild(e);
        return e;
    }

    private static CoreException error(Exception e) {
        return new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.stub", FILE + ": " + e.getMessage(), e));
    }
}
