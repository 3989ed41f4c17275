#import "Common/ShaderLib/GLSLCompat.glsllib"
#import "MatDefs/Scattering/Scattering.glsllib"

uniform mat4 g_WorldViewProjectionMatrix;

attribute vec3 inPosition;

varying vec3 rayleighColor;
varying vec3 mieColor;
varying vec3 toCamera;

// In-scattering along the ray from the camera to a vertex of the atmosphere's outer sphere: at each
// sample the sunlight is attenuated on its way in from the sun and on its way out to the camera.
void main()
{
    vec3 ray;
    vec3 start;
    float len;
    startRay( inPosition, ray, start, len );

    float startHeight = length( start );
    float startOffset = density( startHeight ) * scale( dot( ray, start ) / startHeight );

    float sampleLength = len / float( m_Samples );
    float scaledLength = sampleLength * m_Scale;
    vec3 sampleRay = ray * sampleLength;
    vec3 samplePoint = start + sampleRay * 0.5;

    vec3 color = vec3( 0.0 );
    for ( int i = 0; i < m_Samples; i++ )
    {
        float height = length( samplePoint );
        float depth = density( height );
        float lightAngle = dot( m_LightDir, samplePoint ) / height;
        float cameraAngle = dot( ray, samplePoint ) / height;
        float scatter = startOffset + depth * ( scale( lightAngle ) - scale( cameraAngle ) );
        vec3 attenuate = exp( -scatter * ( m_InvWavelength * m_Kr4PI + m_Km4PI ) );
        color += attenuate * ( depth * scaledLength );
        samplePoint += sampleRay;
    }

    rayleighColor = color * m_InvWavelength * m_KrESun;
    mieColor = color * m_KmESun;
    toCamera = m_CameraPos - inPosition;
    gl_Position = g_WorldViewProjectionMatrix * vec4( inPosition, 1.0 );
}
