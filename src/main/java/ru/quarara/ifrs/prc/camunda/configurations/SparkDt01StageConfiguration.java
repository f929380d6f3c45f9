/*
 * Loads classpath k8s/spark-dt-01-stage.yaml through YamlPropertySourceFactory and publishes its
 * dt-01-stage-manifest.* entries as the Properties bean dt-01-stage-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-dt-01-stage.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkDt01StageConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "dt-01-stage-properties")
    @ConfigurationProperties(prefix = "dt-01-stage-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}
