# Stand-in for Google's web services at maps.googleapis.com (geocoding, directions, places
# autocomplete/details/nearby search), answering in Google's public JSON formats, computed from
# the places in places.json beside this file. server.py serves it on ports 80 and 443; the JVM
# reaches it through the hosts file `hosts` and trusts it through `truststore.p12`.
# The certificate (google.pem holds it and its unencrypted key) and the trust store were made with:
#   openssl req -x509 -newkey rsa:2048 -nodes -days 7300 -subj "/CN=maps.googleapis.com" -addext "subjectAltName=DNS:maps.googleapis.com" -keyout google.pem -out google.pem
#   openssl x509 -in google.pem | keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE -importcert -storetype PKCS12 -noprompt -alias maps.googleapis.com -keystore truststore.p12 -storepass changeit
# (NONE: Java reads the store's certificate without javax.net.ssl.trustStorePassword.)
import json
import math
import os

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'places.json')) as places_file:
    PLACES = json.load(places_file)

REVERSE_GEOCODE_RANGE_METERS = 25000  # farther from every place than this: nothing to report
DRIVING_SPEED_METERS_PER_SECOND = 30000 / 3600.0  # city average, 30 km/h
STEP_COUNT = 3
POINTS_PER_STEP = 4  # segments in each step's polyline


def handle(method, path, query, body, headers):
    path = path.split('?', 1)[0].rstrip('/')
    routes = {
        '/maps/api/geocode/json': geocode,
        '/maps/api/directions/json': directions,
        '/maps/api/place/autocomplete/json': autocomplete,
        '/maps/api/place/details/json': details,
        '/maps/api/place/nearbysearch/json': nearby_search,
    }
    if path not in routes:
        return 404, 'text/html; charset=UTF-8', b'<html><body>404. That\'s an error.</body></html>'
    answer = routes[path](lambda name: param(query, name))
    return 200, 'application/json; charset=UTF-8', json.dumps(answer, indent=3).encode('utf-8')


def param(query, name):
    value = query.get(name)
    if isinstance(value, (list, tuple)):
        value = value[0] if value else None
    return value.strip() if value else None


def parse_lat_lng(text):
    try:
        lat, lng = [float(part) for part in text.split(',')]
        return (lat, lng) if -90 <= lat <= 90 and -180 <= lng <= 180 else None
    except (AttributeError, ValueError):
        return None


def distance_meters(a, b):
    lat1, lng1, lat2, lng2 = [math.radians(v) for v in (a[0], a[1], b[0], b[1])]
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def position(place):
    return place['lat'], place['lng']


def location(point):
    return {'lat': round(point[0], 7), 'lng': round(point[1], 7)}


def formatted_address(place):
    return place['name'] + ', ' + place['address']


def words(text):
    return ''.join(c if c.isalnum() else ' ' for c in text.lower()).split()


def place_result(place):
    # As Google's places answers: the address without the place's name (the name is its own field).
    return {
        'place_id': place['id'],
        'name': place['name'],
        'formatted_address': place['address'],
        'vicinity': place['address'],
        'geometry': {'location': location(position(place))},
        'types': place['types'],
    }


def geocode_result(place):
    return {
        'place_id': place['id'],
        'formatted_address': formatted_address(place),
        'geometry': {'location': location(position(place)), 'location_type': 'ROOFTOP'},
        'types': place['types'],
    }


def by_status(results, key='results'):
    return {key: results, 'status': 'OK' if results else 'ZERO_RESULTS'}


def reverse_geocode(point):
    """The nearest place in range, areas (such as localities) only when no other place is."""
    near = [p for p in PLACES if distance_meters(point, position(p)) <= REVERSE_GEOCODE_RANGE_METERS]
    near.sort(key=lambda p: ('political' in p['types'], distance_meters(point, position(p))))
    return near[:1]


def best_match(address):
    """The place whose address shares the largest part of the query's words; at least half of
    them must match. Ties go to the place with the fewest other words (the most specific)."""
    query_words = set(words(address))
    best, best_score = None, None
    for place in PLACES:
        place_words = set(words(formatted_address(place)))
        matched = len(query_words & place_words)
        score = (matched / len(query_words), matched / len(place_words))
        if matched * 2 >= len(query_words) and (best_score is None or score > best_score):
            best, best_score = place, score
    return best


def geocode(q):
    point = parse_lat_lng(q('latlng'))
    if point:
        return by_status([geocode_result(p) for p in reverse_geocode(point)])
    if q('address'):
        place = best_match(q('address')) if words(q('address')) else None
        return by_status([geocode_result(place)] if place else [])
    return {'results': [], 'status': 'INVALID_REQUEST', 'error_message': 'Invalid request. Missing the \'address\' or \'latlng\' parameter.'}


def encode_polyline(points):
    """Google's encoded polyline algorithm: each coordinate as the delta from the previous one in
    1e-5 degrees, zig-zag signed, sent in 5-bit chunks (0x20 = more follows) offset by 63."""
    out, previous = [], (0, 0)
    for point in points:
        current = (int(round(point[0] * 1e5)), int(round(point[1] * 1e5)))
        for delta in (current[0] - previous[0], current[1] - previous[1]):
            value = ~(delta << 1) if delta < 0 else delta << 1
            while value >= 0x20:
                out.append(chr((0x20 | (value & 0x1f)) + 63))
                value >>= 5
            out.append(chr(value + 63))
        previous = current
    return ''.join(out)


def distance_text(meters):
    miles = meters / 1609.344
    return '%d ft' % round(meters * 3.28084) if miles < 0.1 else '%.1f mi' % miles


def duration_text(seconds):
    minutes = max(1, int(round(seconds / 60.0)))
    hours, minutes = divmod(minutes, 60)
    parts = []
    if hours:
        parts.append('%d hour%s' % (hours, '' if hours == 1 else 's'))
    if minutes or not hours:
        parts.append('%d min%s' % (minutes, '' if minutes == 1 else 's'))
    return ' '.join(parts)


def span(meters):
    seconds = int(round(meters / DRIVING_SPEED_METERS_PER_SECOND))
    return {'distance': {'text': distance_text(meters), 'value': int(round(meters))},
            'duration': {'text': duration_text(seconds), 'value': seconds}}


def address_near(point):
    places = reverse_geocode(point)
    return formatted_address(places[0]) if places else ''


def directions(q):
    """One driving route along the straight line between the two points, cut into steps."""
    if not q('origin') or not q('destination'):
        return {'routes': [], 'status': 'INVALID_REQUEST', 'error_message': 'Invalid request. Missing the \'origin\' or \'destination\' parameter.'}
    origin, destination = parse_lat_lng(q('origin')), parse_lat_lng(q('destination'))
    if not origin or not destination:
        return {'routes': [], 'status': 'NOT_FOUND'}
    count = STEP_COUNT * POINTS_PER_STEP
    points = [(origin[0] + (destination[0] - origin[0]) * i / count,
               origin[1] + (destination[1] - origin[1]) * i / count) for i in range(count + 1)]
    steps = []
    for s in range(STEP_COUNT):
        step_points = points[s * POINTS_PER_STEP:(s + 1) * POINTS_PER_STEP + 1]
        step = span(distance_meters(step_points[0], step_points[-1]))
        step.update({
            'start_location': location(step_points[0]),
            'end_location': location(step_points[-1]),
            'polyline': {'points': encode_polyline(step_points)},
            'html_instructions': 'Head <b>straight</b>' if s == 0 else 'Continue <b>straight</b>',
            'travel_mode': 'DRIVING',
        })
        steps.append(step)
    leg = span(distance_meters(origin, destination))
    leg.update({
        'start_address': address_near(origin),
        'end_address': address_near(destination),
        'start_location': location(origin),
        'end_location': location(destination),
        'steps': steps,
        'traffic_speed_entry': [],
        'via_waypoint': [],
    })
    route = {
        'bounds': {'northeast': location((max(origin[0], destination[0]), max(origin[1], destination[1]))),
                   'southwest': location((min(origin[0], destination[0]), min(origin[1], destination[1])))},
        'copyrights': 'Map data: stub server',
        'legs': [leg],
        'overview_polyline': {'points': encode_polyline(points)},
        'summary': 'Direct',
        'warnings': [],
        'waypoint_order': [],
    }
    return {'geocoded_waypoints': [], 'routes': [route], 'status': 'OK'}


def autocomplete(q):
    """Places whose name and address hold a word starting with each typed word; nearest first
    when a location is given."""
    if not q('input'):
        return {'predictions': [], 'status': 'INVALID_REQUEST'}
    typed = words(q('input'))
    found = [p for p in PLACES
             if all(any(w.startswith(t) for w in words(formatted_address(p))) for t in typed)]
    near = parse_lat_lng(q('location'))
    if near:
        found.sort(key=lambda p: distance_meters(near, position(p)))
    predictions = [{
        'description': formatted_address(p),
        'place_id': p['id'],
        'reference': p['id'],
        'structured_formatting': {'main_text': p['name'], 'secondary_text': p['address']},
        'terms': [{'offset': 0, 'value': p['name']}],
        'types': p['types'],
    } for p in found[:5]]
    return by_status(predictions, 'predictions')


def details(q):
    place_id = q('placeid') or q('place_id')
    if not place_id:
        return {'html_attributions': [], 'status': 'INVALID_REQUEST'}
    for place in PLACES:
        if place['id'] == place_id:
            return {'html_attributions': [], 'result': place_result(place), 'status': 'OK'}
    return {'html_attributions': [], 'status': 'NOT_FOUND'}


def nearby_search(q):
    """Places within the radius (at most 50 km) of the location, nearest first."""
    point = parse_lat_lng(q('location'))
    if not point:
        return {'html_attributions': [], 'results': [], 'status': 'INVALID_REQUEST'}
    try:
        radius = min(float(q('radius') or 50000), 50000)
    except ValueError:
        return {'html_attributions': [], 'results': [], 'status': 'INVALID_REQUEST'}
    found = sorted([p for p in PLACES if distance_meters(point, position(p)) <= radius],
                   key=lambda p: distance_meters(point, position(p)))
    answer = by_status([place_result(p) for p in found[:20]])
    answer['html_attributions'] = []
    return answer
