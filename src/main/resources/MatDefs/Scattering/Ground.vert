#import "Common/ShaderLib/GLSLCompat.glsllib"
#import "MatDefs/Scattering/Scattering.glsllib"

uniform mat4 g_WorldViewProjectionMatrix;

attribute vec3 inPosition;

varying vec3 inScatter;
varying vec3 attenuation;

// The light scattered toward the camera in front of a vertex of the ground, and how much of the
// sunlight reaches the ground there and comes back to the camera. Near the ground the angles to the
// sun and to the camera change little along the ray, so they are taken once, at the vertex.
void main()
{
    vec3 ray;
    vec3 start;
    float len;
    startRay( inPosition, ray, start, len );

    float height = length( inPosition );
    float cameraScale = scale( dot( -ray, inPosition ) / height );
    float lightScale = scale( dot( m_LightDir, inPosition ) / height );
    float cameraOffset = density( length( start ) ) * cameraScale;

    float sampleLength = len / float( m_Samples );
    float scaledLength = sampleLength * m_Scale;
    vec3 sampleRay = ray * sampleLength;
    vec3 samplePoint = start + sampleRay * 0.5;

    vec3 color = vec3( 0.0 );
    vec3 attenuate = vec3( 1.0 );
    for ( int i = 0; i < m_Samples; i++ )
    {
        float depth = density( length( samplePoint ) );
        float scatter = depth * ( lightScale + cameraScale ) - cameraOffset;
        attenuate = exp( -scatter * ( m_InvWavelength * m_Kr4PI + m_Km4PI ) );
        color += attenuate * ( depth * scaledLength );
        samplePoint += sampleRay;
    }

    inScatter = color * ( m_InvWavelength * m_KrESun + m_KmESun );
    attenuation = attenuate;
    gl_Position = g_WorldViewProjectionMatrix * vec4( inPosition, 1.0 );
}
