/*
 * Drives the installer's security configuration screen. It keeps one model per security type and
 * picks the starting type from the configuration already on disk. It keeps the view's valid flag
 * tied to whichever model is selected. Writing saves the selected model's config map as the
 * security configuration, then runs a write action for that type: the file type also creates
 * credential and role files, the none type turns security off, and every other type turns security
 * on.
 */
package com.zaldarex.server.installer.presenter;

import com.zaldarex.server.container.server.security.CredentialsStoreFactory;
import com.zaldarex.server.container.server.security.FileCredentialsStore;
import com.zaldarex.server.container.server.security.util.SecurityDisabler;
import com.zaldarex.server.container.server.security.util.SecurityUtils;
import com.zaldarex.server.installer.SecurityConfigType;
import com.zaldarex.server.installer.TypeModel;
import com.zaldarex.server.installer.activedirectory.ADModel;
import com.zaldarex.server.installer.file.NativeModel;
import com.zaldarex.server.installer.ldap.GenericLDAPModel;
import com.zaldarex.server.installer.none.NoneModel;
import com.zaldarex.server.installer.view.SecurityConfigurationView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SecurityConfigurationPresenter {

    /**
     * apply casts without checking, so the caller must pass the model registered under the same
     * type; a subclass given another model class fails with a ClassCastException when doApply is
     * entered.
     */
    public abstract class WriteAction<T extends TypeModel<?>> {

        void apply(final TypeModel<?> model) {
            doApply((T) model);
        }

        abstract void doApply(final T model);
    }

    private class FileAction extends WriteAction<NativeModel> {
        @Override
        public void doApply(final NativeModel model) {
            // Files are written only for a valid model and only when the credentials file was
            // absent when the presenter was built; otherwise only the security switch below runs.
            if (model.isValid() && !model.isAlreadyConfigured()) {
                final Properties credentials = new Properties();
                final Properties roles = new Properties();
                // The stored hash covers the user name and password concatenated, so user "admin"
                // with password "pw" is hashed from "adminpw".
                credentials.put(model.getUsername(),
                                SecurityUtils.getHash(model.getUsername() + model.getPassword()));
                // The single configured user gets both the admin and the user role.
                roles.put(model.getUsername(), "admin,user");

                saveProperties(SecurityUtils.getCredentialsFile(workingDirectory), credentials);
                saveProperties(SecurityUtils.getRolesFile(workingDirectory), roles);
                // The server's file store reads salted hashes only; the MD5 form is converted the way
                // the workspace migration converts older credentials.
                final FileCredentialsStore store = new FileCredentialsStore(workingDirectory, null);
                store.init();
                store.updateMd5ToInterim();
            }

            // Runs whether or not files were written, so choosing the file type always leaves
            // security on.
            SecurityDisabler.enableSecurity(workingDirectory, true);
        }

        private void saveProperties(final File file, final Properties properties) {
            // The writer is closed even on failure, and any error is rethrown unchecked so
            // writeConfig stops before the security switch.
            try (final FileWriter writer = new FileWriter(file)) {
                properties.store(writer, "RTCP installation");
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private class DisableSecurityAction extends WriteAction<NoneModel> {

        @Override
        void doApply(final NoneModel model) {
            SecurityDisabler.enableSecurity(workingDirectory, false);
        }
    }

    /**
     * Fallback for types with no entry in actions, which covers ACTIVEDIRECTORY and LDAP: their
     * settings go only into the saved configuration, and security is switched on.
     */
    private class NullAction<T extends TypeModel<?>> extends WriteAction<T> {
        @Override
        public void doApply(final T model) {
            SecurityDisabler.enableSecurity(workingDirectory, true);
        }
    }

    private final String workingDirectory;
    private final SecurityConfigurationView view;
    /**
     * Null until init first calls setCurrentType.
     */
    private SecurityConfigType currentType;

    final Map<SecurityConfigType, TypeModel<?>> models  = new EnumMap<SecurityConfigType, TypeModel<?>>(SecurityConfigType.class);
    /**
     * Only FILE and NONE are registered; writeConfig creates a NullAction for any other type.
     */
    final Map<SecurityConfigType, WriteAction<?>>       actions = new EnumMap<SecurityConfigType, WriteAction<?>>(SecurityConfigType.class);

    {
        actions.put(SecurityConfigType.FILE, new FileAction());
        actions.put(SecurityConfigType.NONE, new DisableSecurityAction());
    }

    public SecurityConfigurationPresenter(final String workingDirectory, final SecurityConfigurationView view) {
        this.workingDirectory = workingDirectory;
        this.view = view;
        models.put(SecurityConfigType.ACTIVEDIRECTORY, new ADModel());
        models.put(SecurityConfigType.LDAP, new GenericLDAPModel());
        // The flag records whether a credentials file already existed when the presenter was
        // built, and FileAction consults isAlreadyConfigured to avoid overwriting credentials.
        models.put(SecurityConfigType.FILE, new NativeModel(SecurityUtils.getCredentialsFile(workingDirectory).exists()));
        models.put(SecurityConfigType.NONE, new NoneModel());
    }

    public void init() {
        // The config is parsed first so the detected type's model is filled before it is selected
        // and the view appears.
        setCurrentType(parseConfig());
        view.setVisible(true);
    }

    public void writeConfig(final SecurityConfigType selectedItem) {
        final File securityWorkspace = new File(workingDirectory);
        // The result of mkdirs is ignored; it returns false when the directory already exists.
        securityWorkspace.mkdirs();
        final Properties properties = new Properties();
        // The selected model's map replaces the saved configuration, so NONE saves an empty
        // property set.
        properties.putAll(models.get(selectedItem).getConfig());
        SecurityUtils.saveConfiguration(properties, workingDirectory);
        // The raw type lets apply take the model regardless of its generic parameter.
        final WriteAction action = actions.containsKey(selectedItem) ? actions.get(selectedItem) : new NullAction<TypeModel<?>>();
        action.apply(models.get(selectedItem));
    }

    /**
     * An absent config file yields an empty Properties instead of an error.
     */
    protected Properties getProperties() {
        if (SecurityUtils.doesConfigFileExist(workingDirectory)) {
            return SecurityUtils.getConfiguration(workingDirectory);
        }
        else {
            return new Properties();
        }
    }

    protected SecurityConfigType parseConfig() {
        // There are three outcomes: with no config file the default from getForType(null) is used;
        // with a file but security disabled NONE is chosen; otherwise the credentialsStore
        // property names the type, whose model is filled from the saved settings.
        if (SecurityUtils.doesConfigFileExist(workingDirectory)) {
            if (SecurityUtils.isSecurityEnabled(workingDirectory)) {
                final Map<String, String> config = new HashMap<>();
                final Properties properties = SecurityUtils.getConfiguration(workingDirectory);
                // stringPropertyNames skips entries whose key or value is not a String, so only
                // text settings reach the model.
                for (final String property : properties.stringPropertyNames()) {
                    config.put(property, properties.getProperty(property));
                }
                final SecurityConfigType type = SecurityConfigType.getForType(CredentialsStoreFactory.CSType.get(properties.getProperty("credentialsStore")));
                models.get(type).parseConfig(config);
                return type;
            }
            else {
                return SecurityConfigType.NONE;
            }
        }
        else {
            return SecurityConfigType.getForType(null);
        }
    }

    public SecurityConfigType getCurrentType() {
        return currentType;
    }

    public void setCurrentType(final SecurityConfigType currentType) {
        if (getCurrentType() != null) {
            // Dropping the old model's listeners keeps a model that is no longer shown from
            // changing the view's valid flag.
            models.get(getCurrentType()).removeListeners("valid");
        }
        this.currentType = currentType;
        view.setSelectedType(currentType);
        // The view is set once here because the listener below reports only later changes.
        view.setConfigValid(getModel(currentType).isValid());
        models.get(currentType).addListener("valid", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                view.setConfigValid((Boolean) evt.getNewValue());
            }
        });
    }

    public <U extends TypeModel<?>> U getModel(final SecurityConfigType type) {
        // The cast is unchecked, so asking for the wrong model class fails with a
        // ClassCastException at the caller's assignment rather than here.
        return (U) models.get(type);
    }

}
