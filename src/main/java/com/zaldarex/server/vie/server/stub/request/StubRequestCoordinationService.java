/*
 * Deletes stub requests whose project no longer exists, once at startup and again whenever a
 * project is deleted. It keeps two indexes in step with the stub request store: stub ids grouped
 * by artifact id, and the current revision of each stub, which the store's delete call requires.
 * The constructor registers a store listener that maintains these indexes and a project listener
 * that deletes stubs. It then loads the current requests and removes those whose artifact id
 * matches no project, or all of them when there are no projects.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.ProjectServiceListener;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service adapts stub requests to failures in connected systems. Broadly,
 * it is responsible for removing stub requests instances when referenced
 * entities that are not under its control no longer exist. E.g. stub
 * requests that reference a {@link Project} that is no longer known.
 */
@Service
public class StubRequestCoordinationService {
    private static final Logger logger = LoggerFactory.getLogger(StubRequestCoordinationService.class);
    private final StubRequestStore stubStore;
    /**
     * One artifact id can map to many stub ids, and HashMultimap drops duplicate pairs.
     */
    private final SetMultimap<String,String> stubsByArtifactId = HashMultimap.create();
    /**
     * Holds the latest known revision of each stub, so deletes pass the revision the store
     * expects.
     */
    private final Map<String,String> revisionByStubId = new HashMap<String,String>();

    @Autowired
    public StubRequestCoordinationService(final ProjectService projectStore, final StubRequestStore stubStore){
        this.stubStore = stubStore;
        // Both listeners are added before the indexes are filled from readAll. A put here repeats
        // any entry a listener already made, so a request seen both ways is recorded once.
        stubStore.addListener(new RevisionTracker());
        projectStore.addListener(new StubRequestDeleter());
        //prepare current state
        for(StubRequest stub : stubStore.readAll()){
            stubsByArtifactId.put(stub.executable.artifactId, stub.id);
            revisionByStubId.put(stub.id, stub.revision);
        }
        Set<Project> projects = projectStore.getProjects();
        // With no projects every stub is orphaned, so all are deleted. The emptiness check on
        // revisionByStubId skips the work when there are no stubs.
        if(projects.isEmpty() && !revisionByStubId.isEmpty()){
            logger.info("Deleting stubs as there are no projects");
            //delete everything
            for(Map.Entry<String, String> stub : ImmutableMap.copyOf(revisionByStubId).entrySet()){
                stubStore.delete(stub.getKey(), stub.getValue(), VetoReason.OVERRIDE_ALL);
            }
        }else{
            //verify all stubs have corresponding artifacts. Delete those that don't.
            
            //collect all IDs, and then remove from the collection as we find a valid parent
            Set<String> unknownArtifactIds = new HashSet<>(stubsByArtifactId.keys());            
            for(Project project : projects){
                unknownArtifactIds.remove(project.artifact.artifactId);
            }
            for(String unknownArtifactId : unknownArtifactIds){
                logger.info("Deleting stubs for unknown artifact {}", unknownArtifactId);
                // A copy is needed here too, because the live view returned by get shrinks as
                // stubs are removed.
                for(String stubId : ImmutableSet.copyOf(stubsByArtifactId.get(unknownArtifactId))){                    
                    stubStore.delete(stubId, revisionByStubId.get(stubId), VetoReason.OVERRIDE_ALL);
                }
            }
        }
    
    }

    private class RevisionTracker implements StubRequestStoreListener {

        @Override
        public void onStubRequestCreated(StubRequest stubRequest) {
            revisionByStubId.put(stubRequest.id, stubRequest.revision);            
            stubsByArtifactId.put(stubRequest.executable.artifactId, stubRequest.id);
        }

        @Override
        public void onStubRequestUpdated(StubRequestUpdate update) {
            // Only the revision is refreshed. In the in-memory strategy, update carries the
            // executable over unchanged, so the artifact index stays valid.
            revisionByStubId.put(update.stubRequestId, update.after.revision);
        }

        @Override
        public void onStubRequestDeleted(StubRequest stubRequest) {
            revisionByStubId.remove(stubRequest.id);            
            // Removes only this stub's pair and leaves the other stubs of the same artifact
            // indexed.
            stubsByArtifactId.remove(stubRequest.executable.artifactId, stubRequest.id);
        }
    }
    
    private class StubRequestDeleter implements ProjectServiceListener {
        /**
         * Creating or replacing a project needs no action, because only a missing project leads to
         * deletions.
         */
        @Override public void onProjectCreated(Project project) {}
        @Override public void onProjectReplaced(Project oldProject, Project newProject) {}
        @Override
        public void onProjectDeleted(Project project) {
            // For an unknown artifact, get returns an empty live view, so the handler logs zero
            // and deletes nothing.
            final Set<String> stubIds = stubsByArtifactId.get(project.artifact.artifactId);
            logger.info("Deleting {} stub(s) from deleted project {}", stubIds.size(), project.artifact.artifactId);
            for(String stubId : ImmutableSet.copyOf(stubIds)){
                String revision = revisionByStubId.get(stubId);
                // A stub that is already gone from the revision index is skipped instead of being
                // deleted with a null revision.
                if(revision == null){
                    continue;
                }
                stubStore.delete(stubId, revision, VetoReason.OVERRIDE_ALL);
            }
        }
    }
}
