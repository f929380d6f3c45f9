/*
 * Loads classpath k8s/spark-dt-02-pd.yaml through YamlPropertySourceFactory and publishes its
 * dt-02-pd-manifest.* entries as the Properties bean dt-02-pd-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-dt-02-pd.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkDt02PdConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "dt-02-pd-properties")
    @ConfigurationProperties(prefix = "dt-02-pd-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}
