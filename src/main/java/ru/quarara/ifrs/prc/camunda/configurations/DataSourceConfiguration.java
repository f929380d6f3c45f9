/*
 * Hooks into Spring bean creation so that any DataSource bean, once initialized, gets its schemas
 * created before the bean is handed to dependents; beans of other types pass through untouched.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Configuration;

@Configuration
@NoArgsConstructor
public class DataSourceConfiguration implements BeanPostProcessor {

    @Override
    public Object postProcessAfterInitialization(@NonNull final Object bean, @NonNull final String beanName) throws BeansException {
        if (bean instanceof DataSource dataSource) {
            configure(dataSource);
        }
        // The inherited default returns the same bean, so the DataSource is never wrapped or
        // replaced.
        return BeanPostProcessor.super.postProcessAfterInitialization(bean, beanName);
    }

    // Creates the schemas the application works with, if they are missing
    @SneakyThrows
    private void configure(final DataSource dataSource){
        // One connection and statement run all five statements and are closed afterwards. Because
        // of if not exists, the step repeats on every startup or DataSource bean without failing,
        // and any SQLException leaves unchecked through SneakyThrows, aborting context startup.
        try (final Connection conn = dataSource.getConnection(); final Statement stat = conn.createStatement()) {
            stat.execute("create schema if not exists data_in");
            stat.execute("create schema if not exists data_out");
            stat.execute("create schema if not exists data_stage");
            stat.execute("create schema if not exists import");
            stat.execute("create schema if not exists facade");
        }
    }

}
